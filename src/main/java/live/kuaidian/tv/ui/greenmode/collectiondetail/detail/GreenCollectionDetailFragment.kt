/*
 * Shows a collection's detail screen, using a repository taken from the hosting activity. Each
 * load hides the pager and shows loading in the empty view, then shows content, an empty state or
 * an error. Events from the activity-scoped view model rebind the header, update the play button,
 * switch collections and reveal or hide the chapter fragment. Once a cover image loads, its
 * blurred image fills the background and its dominant colour animates the sheet and chapter
 * backgrounds. All Rx subscriptions go into one composite that is cleared when the view is
 * destroyed.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.detail

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.activityViewModels
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.os.FragmentNavigator
import li.etc.skycommons.os.bindingsFor
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.StoryDetailBinding
import live.kuaidian.tv.model.collection4.Collection2
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.crop.ImageColors
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.collectiondetail.detail.behavior.CollectionDetailScrollingBehavior
import live.kuaidian.tv.ui.collectiondetail.detail.error.CollectionException
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.greenmode.collectiondetail.CollectionRepository
import live.kuaidian.tv.ui.greenmode.collectiondetail.CollectionViewModel
import live.kuaidian.tv.ui.greenmode.collectiondetail.detail.chapter.GreenCollectionDetailChapterFragment
import live.kuaidian.tv.ui.greenmode.collectiondetail.detail.header.GreenCollectionDetailHeaderComponent
import live.kuaidian.tv.ui.greenmode.collectiondetail.detail.info.GreenCollectionDetailInfoFragment

class GreenCollectionDetailFragment
  : BaseFragment(R.layout.fragment_green_collection_detail) {
  
  private val viewBinding by viewBinding(StoryDetailBinding::bind)
  private val viewModel by activityViewModels<CollectionViewModel>()
  // Assigned first thing in onViewCreated; every handler and listener below reads it, so nothing
  // may use it before that point.
  private lateinit var repository: CollectionRepository
  private val disposables = CompositeDisposable()
  private val headerComponent by lazy {
    GreenCollectionDetailHeaderComponent(ActionListeners())
  }
  // Start colour for the next sheet colour animation; extractPalette overwrites it after each
  // animation so the next one starts from the colour on screen.
  private var backgroundColor =
      ContextCompat.getColor(App.context, R.color.v1_surface_background)
  // Matches the chapter container's default look: the surface colour blended 20% toward
  // 0xFF111111, the same step extractPalette uses for endSkew.
  private var childBackgroundColor =
      ColorUtils.blendARGB(
          ContextCompat.getColor(App.context, R.color.v1_surface_background),
          0xFF111111.toInt(),
          .2f
      )
  private val pagerAdapter by lazy { InfoPagerAdapter(childFragmentManager) }
  
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    repository =
        (requireActivity() as CollectionRepository.RepositoryAware).repository
            
    // Only the top padding changes, to the status bar height; getInsetsIgnoringVisibility keeps
    // that padding even while the status bar is hidden.
    ViewAnimations.setInsetsListener(viewBinding.coordinatorLayout) { v, insets ->
      val topPadding = insets
          .getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top
      v.setPadding(v.paddingLeft, topPadding, v.paddingRight, v.paddingBottom)
    }
    headerComponent.bind(viewBinding.headerBinding, viewLifecycleOwner)
    
    // The reconnect action retries loadCollection, so a failed load can be repeated from the error
    // screen.
    viewBinding.emptyView.EmptyStatusDelegate()
        .showErrorCode(
            R.drawable.ic_empty_collection,
            App.context.getString(R.string.empty_collection_detail)
        )
        .setReconnectListener { loadCollection() }
        .reconnectWith(null)
    // The sheet's scroll offset drives the header's fade, so the header fades as the sheet moves.
    CollectionDetailScrollingBehavior.from(viewBinding.sheetLayout)
        .scrollListener = { _, _, offset ->
          headerComponent.updateFadeAlpha(offset)
        }
    viewBinding.viewPager.adapter = pagerAdapter
    viewModel.collectionCompositeUpdated.observe(viewLifecycleOwner) {
      bindCollectionHeader(it)
    }
    // apiCollectionChanged is set to true after every successful load, so the cover and play
    // button are refreshed after each reload.
    viewModel.apiCollectionChanged.observe(viewLifecycleOwner) {
      refreshLastWatchStory(it)
    }
    viewModel.apiStoryChanged.observe(viewLifecycleOwner) {
      setLastWatchStory(it)
    }
    viewModel.collectionChangeEvent.observe(viewLifecycleOwner) {
      applyCollectionComposite(it)
    }
    viewModel.collectionUuidChangeEvent.observe(viewLifecycleOwner) {
      applyCollectionUuid(it)
    }
    
    viewModel.chapterFragmentVisibleChanged.observe(viewLifecycleOwner) {
      handleChapterVisibility(it)
    }
    
    // When the repository already holds a collection, the header and cover are shown at once
    // instead of waiting for the network; the reload below still always runs.
    if (repository.isCollectionInitialised()) {
      viewModel.collectionCompositeUpdated.value = true
  
      val collection = repository.collectionComposite.collection
      applyCollectionCover(collection)
    }
    loadCollection()
  }
  
  // The flag is ignored; the header is rebound only when the repository holds a collection.
  private fun bindCollectionHeader(b: Boolean) {
    if (repository.isCollectionInitialised()) {
      headerComponent.setCollectionComposite(
          repository.collectionComposite
      )
    }
  }
  
  private fun refreshLastWatchStory(b: Boolean) {
    if (!repository.isCollectionInitialised()) {
      return
    }
    val collection = repository.collectionComposite.collection
    applyCollectionCover(collection)
    headerComponent.setPlayButtonText(repository.lastWatchStoryUuid)
  }
  
  // Storing the uuid in the repository is what lets the play button find this story later through
  // getLastWatchStory.
  private fun setLastWatchStory(s: String?) {
    repository.lastWatchStoryUuid = s
    headerComponent.setPlayButtonText(s)
  }
  
  // The new composite is assigned after switchCollection, so it is the one present when
  // loadCollection runs.
  private fun applyCollectionComposite(composite: CollectionWriter) {
    repository.switchCollection(composite.collection.uuid)
    repository.collectionComposite = composite
    loadCollection()
  }
  
  private fun applyCollectionUuid(uuid: String) {
    repository.switchCollection(uuid)
    loadCollection()
  }
  
  // The reveal centre arrives in screen coordinates and is made relative to the container. For
  // example, a centre of (500, 900) with the container at (0, 300) gives (500, 600).
  private fun handleChapterVisibility(state: CollectionViewModel.CircularVisible) {
    val point = PointF()
    val pos = IntArray(2)
    viewBinding.childFragmentContainer.getLocationOnScreen(pos)
    point.x = state.centerPoint.x - pos[0]
    point.y = state.centerPoint.y - pos[1]
    if (state.visible) {
      ViewAnimations.reveal(viewBinding.childFragmentContainer, point, true)
      childFragmentManager.bindingsFor()
          .replace(
              FragmentNavigator
                  .forClass(
                      viewBinding.childFragmentContainer.id, requireContext().classLoader,
                      GreenCollectionDetailChapterFragment::class.java
                  )
          )
    } else {
      // When hiding, the chapter fragment is removed only in the animation's end callback, so it
      // stays visible while the circle collapses.
      ViewAnimations.reveal(viewBinding.childFragmentContainer, point, false) {
        childFragmentManager.bindingsFor()
            .removeClass(GreenCollectionDetailChapterFragment::class.java)
      }
    }
  }
  
  private fun loadCollection() {
    // The collection uuid is written into the screen tracking properties before each load, so they
    // follow collection switches.
    val properties = screenTrackProperties
    properties["collection_uuid"] = repository.collectionUuid
    viewBinding.viewPager.visibility = View.INVISIBLE
    viewBinding.emptyView.showLoading()
    // CollectionException and handler code 100 both give the empty state. Any other error shows
    // the handler's message, and the pager stays hidden in every failure case.
    val collectionDisposable = repository.loadCollection()
        .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
        .subscribeBy(
            onError = { e ->
              if (e is CollectionException) {
                viewBinding.viewPager.visibility = View.INVISIBLE
                viewBinding.emptyView.showEmpty()
              } else {
                ErrorMessageHandler(e) { msg, code ->
                  if (code == 100) {
                    viewBinding.viewPager.visibility = View.INVISIBLE
                    viewBinding.emptyView.showEmpty()
                  } else {
                    viewBinding.viewPager.visibility = View.INVISIBLE
                    viewBinding.emptyView.showError(msg)
                  }
                }
              }
            },
            onComplete = {
              viewBinding.viewPager.visibility = View.VISIBLE
              viewBinding.emptyView.showContent()
              viewModel.apiCollectionChanged.value = true
            }
        )
    // Keeping the subscription in disposables lets onDestroyView stop it before it can touch a
    // destroyed view binding.
    disposables.add(collectionDisposable)
  }
  
  // A null cover URL falls back to Uri.EMPTY rather than failing. The image is blurred by the
  // postprocessor, and the same request is reused for palette extraction.
  private fun applyCollectionCover(collection: Collection2) {
    val artworkUrl = ApiUrls.ImageUrls
        .buildIconUrl(
            collection.coverUuid,
            ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.cover_size_100)
        )
    val artworkUri = artworkUrl?.let { Uri.parse(it) }
    val request = ImageRequestBuilder.newBuilderWithSource(artworkUri ?: Uri.EMPTY)
        .apply {
          this.postprocessor = ImageColors.getBlurProcessor()
        }
        .build()
    // Passing the old controller lets Fresco reuse it when the cover changes on a reload.
    viewBinding.backgroundView.controller =
        Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setOldController(viewBinding.backgroundView.controller)
            .setControllerListener(
                ImageColors.createCompletionListener {
                  extractPalette(request)
                }
            )
            .build()
  }
  
  override fun onDestroyView() {
    super.onDestroyView()
    // clear() disposes the pending loads and palette fetches but leaves the composite usable, so a
    // recreated view can add new subscriptions.
    disposables.clear()
  }
  
  private fun extractPalette(request: ImageRequest) {
    // As an example of the colour steps, startSkew is half the cover colour and half 0xFF111111.
    // endSkew then blends a further 20%, giving 40% cover colour and 60% 0xFF111111. Errors are
    // ignored, so the previous colours stay.
    val paletteDisposable =
        ImageColors.fetchDominantColor(request)
            .compose { RxSchedulers.subscribeOnComputationObserveMain(it) }
            .subscribeBy(
                onError = {},
                onSuccess = {
                  // darken the cover's color for the sheet, and a bit more for the chapter container
                  val startColor = it
                  val startSkew =
                      ColorUtils.blendARGB(startColor, 0xFF111111.toInt(), .5f)
                  val endSkew =
                      ColorUtils.blendARGB(startSkew, 0xFF111111.toInt(), .2f)
                  ObjectAnimator
                      .ofObject(
                          viewBinding.sheetLayout,
                          "backgroundColor", ArgbEvaluator(), backgroundColor, startSkew
                      )
                      .also { it.duration = 300 }
                      .start()
                  backgroundColor = startSkew
                  
                  ObjectAnimator
                      .ofObject(
                          viewBinding.childFragmentContainer,
                          "backgroundColor", ArgbEvaluator(), childBackgroundColor, endSkew
                      )
                      .also { it.duration = 300 }
                      .start()
                  childBackgroundColor = endSkew
                }
            )
    // Both 300 ms animations start from the colours stored in the fields, so repeated palette
    // results move smoothly from one colour to the next.
    disposables.add(paletteDisposable)
  }
  
  // Each listener is created once per header component, and the getters return the same instances.
  private inner class ActionListeners : GreenCollectionDetailHeaderComponent.HeaderCallback {
    private val closeClickListener = View.OnClickListener {
      requireActivity().finish()
    }
    private val playClickListener = View.OnClickListener {
      // If the repository has no last-watched story, the tap does nothing. Otherwise the story
      // goes to storyChangeEvent for the activity's observers.
      val story = repository.getLastWatchStory() ?: return@OnClickListener
      viewModel.storyChangeEvent.setValue(story)
    }
    
    override fun getCloseClickListener() = closeClickListener
    override fun getPlayClickListener() = playClickListener
  }
  
  // A single-page adapter; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the current page is
  // resumed.
  private class InfoPagerAdapter(fm: FragmentManager)
    : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    
    override fun getCount() = 1
    
    override fun getPageTitle(position: Int): CharSequence = "档案"
    
    /**
     * FragmentPagerAdapter calls getItem only when the page's fragment is not already in the
     * fragment manager, so a new instance here does not replace a restored one.
     */
    override fun getItem(position: Int) = GreenCollectionDetailInfoFragment()
  }
}
