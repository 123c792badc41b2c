/*
 * Shows the detail screen for one collection: a header, a two-page pager and a discussion tab
 * strip, with a background tinted from the collection's cover. onViewCreated wires views to the
 * activity-scoped CollectionViewModel and discussion view model and then calls
 * loadCollectionDetail, whose success pushes apiCollectionChanged back through an observer to
 * refresh the badge, cover and play button. All collection data lives in a repository owned by the
 * host activity, which later events reset, reload or read. Rx subscriptions are collected in one
 * CompositeDisposable that is cleared when the view is destroyed.
 */
package live.kuaidian.tv.ui.collectiondetail.detail

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.net.toUri
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.activityViewModels
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.FragmentNavigator
import li.etc.skycommons.os.bindingsFor
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewUtils
import li.etc.skycommons.view.ViewAnimations
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.binding.DiscussPageBinding
import live.kuaidian.tv.model.collection4.Collection2
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.model.like.Label
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.crop.ImageColors
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.format.CountFormat
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.login.LandingActivity
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository
import live.kuaidian.tv.ui.collectiondetail.CollectionViewModel
import live.kuaidian.tv.ui.collectiondetail.detail.behavior.CollectionDetailScrollingBehavior
import live.kuaidian.tv.ui.collectiondetail.detail.chapter.CollectionDetailChapterFragment
import live.kuaidian.tv.ui.collectiondetail.detail.discuss.CollectionDetailDiscussFragment
import live.kuaidian.tv.ui.collectiondetail.detail.discuss.CollectionDetailDiscussViewModel
import live.kuaidian.tv.ui.collectiondetail.detail.error.CollectionException
import live.kuaidian.tv.ui.collectiondetail.detail.header.CollectionDetailHeaderComponent
import live.kuaidian.tv.ui.collectiondetail.detail.info.CollectionDetailInfoFragment
import live.kuaidian.tv.ui.collectiondetail.detail.staff.CollectionDetailStaffFragment
import live.kuaidian.tv.ui.collectiondetail.dialog.CollectionShareDialog
import live.kuaidian.tv.ui.profile.ProfileFragment
import kotlin.math.max

class CollectionDetailFragment : BaseFragment(R.layout.fragment_collection_detail) {
    /**
     * Activity-scoped, so the chapter, staff, info and discussion fragments share these LiveData
     * events with this fragment.
     */
    private val collectionViewModel by activityViewModels<CollectionViewModel>()
    private val discussViewModel by activityViewModels<CollectionDetailDiscussViewModel>()
    private val viewBinding by viewBinding(DiscussPageBinding::bind)

    /**
     * Built once per fragment instance but bound again to the new binding in every onViewCreated.
     */
    private val headerComponent by lazy { CollectionDetailHeaderComponent(CollectionHeaderActions()) }
    /**
     * Start colour of the sheet's background animation; applyPaletteColor replaces it with each
     * new end colour, so the next animation starts from what is on screen.
     */
    private var defaultBackgroundColor = ContextCompat.getColor(App.context, R.color.v1_surface_background)
    /**
     * Start colour of the child container's animation: the surface colour blended 20% toward
     * 0xff111111, the same 20% step applyPaletteColor uses for its second colour.
     */
    private var blendedBackgroundColor =
        ColorUtils.blendARGB(
            ContextCompat.getColor(App.context, R.color.v1_surface_background),
            0xff111111.toInt(),
            0.2f
        )
    private val pagerAdapter by lazy { CollectionPagerAdapter(childFragmentManager) }
    private val disposables = CompositeDisposable()
    private lateinit var repository: CollectionDetailRepository

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host activity must implement RepositoryHolder; any other activity makes this cast
        // throw ClassCastException.
        repository = (requireActivity() as CollectionDetailRepository.RepositoryHolder).repository

        ViewAnimations.setInsetsListener(viewBinding.coordinatorLayout) { v, insets ->
            val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            // Status bar height is read ignoring visibility, so the top padding stays the same
            // when the status bar is hidden.
            val top = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top
            // Only the top padding changes; the bottom inset goes to the new-discussion button's
            // margin instead.
            v.setPadding(v.paddingLeft, top, v.paddingRight, v.paddingBottom)
            viewBinding.newDiscussionView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                // The button sits above the navigation bar plus a fixed v1_space_14 gap, e.g. a
                // 48px bar and a 42px gap give a 90px margin.
                bottomMargin = bottom + ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_14)
            }
        }
        headerComponent.bind(viewBinding.discussHeaderBinding, viewLifecycleOwner)
        // The empty view's reconnect action runs loadCollectionDetail again, so a failed load can
        // be retried from the error state.
        viewBinding.emptyView.EmptyStatusDelegate()
            .showErrorCode(
                R.drawable.ic_empty_collection,
                App.context.getString(R.string.empty_collection_detail)
            )
            .setReconnectListener { loadCollectionDetail() }
            .reconnectWith(null)
        CollectionDetailScrollingBehavior.from(viewBinding.sheetLayout)
            .scrollListener = { _, _, offset -> headerComponent.updateHeaderAlpha(offset) }
        viewBinding.newDiscussionView.setOnClickListener(::onNewDiscussClick)

        viewBinding.viewPager.adapter = pagerAdapter
        viewBinding.tabLayout.setViewPager(viewBinding.viewPager)
        // Page 1 is the discussion page (see CollectionPagerAdapter); the tab strip is shown only
        // there, and only when the repository has tabs.
        val isDiscuss = viewBinding.viewPager.currentItem == 1
        val needDiscussTab = !repository.discussTabs.isNullOrEmpty()
        viewBinding.discussTabView.isVisible = isDiscuss && needDiscussTab
        viewBinding.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // With no tabs, both the strip and the new-discussion button are hidden on every page.
            // With tabs, the strip follows page 1 and the button is only hidden here, on page 0;
            // showing it is left to newDiscussViewVisible.
            override fun onPageSelected(position: Int) {
                val discussTabs = repository.discussTabs
                if (discussTabs.isNullOrEmpty()) {
                    viewBinding.discussTabView.isGone = true
                    setNewDiscussVisible(false)
                } else {
                    viewBinding.discussTabView.isVisible = viewBinding.viewPager.currentItem == 1
                    if (position == 0) setNewDiscussVisible(false)
                }
            }
        })
        // The listener is registered above first, so this jump to the discussion page goes through
        // the same tab visibility logic.
        if (repository.locateDetailBase == true) {
            viewBinding.viewPager.currentItem = 1
        }

        collectionViewModel.collectionCompositeUpdated.observe(viewLifecycleOwner) { onCollectionCompositeUpdated(it) }
        collectionViewModel.collectionSubscribeUpdated.observe(viewLifecycleOwner) { onCollectionSubscribeUpdated(it) }
        collectionViewModel.apiCollectionChanged.observe(viewLifecycleOwner) { onApiCollectionChanged(it) }
        collectionViewModel.apiStoryChanged.observe(viewLifecycleOwner) { onLastWatchStoryChanged(it) }
        collectionViewModel.collectionChangeEvent.observe(viewLifecycleOwner) { onCollectionCompositeChanged(it) }
        collectionViewModel.collectionUuidChangeEvent.observe(viewLifecycleOwner) { onCollectionUuidChanged(it) }
        discussViewModel.tabSelectChanged.observe(viewLifecycleOwner) { onDiscussTabSelected(it) }

        discussViewModel.newDiscussViewVisible.observe(viewLifecycleOwner) { onNewDiscussViewVisible(it) }
        collectionViewModel.chapterFragmentVisibleChanged.observe(viewLifecycleOwner) { onChapterFragmentVisibleChanged(it) }
        collectionViewModel.staffFragmentVisibleChanged.observe(viewLifecycleOwner) { onStaffFragmentVisibleChanged(it) }
        // When the repository already holds a collection (e.g. the view is recreated), the header
        // and cover are filled at once instead of waiting; the fresh load below still runs.
        if (repository.isCollectionInitialised) {
            collectionViewModel.collectionCompositeUpdated.setValue(true)
            loadBlurredCover(repository.collectionComposite.collection)
        }
        loadCollectionDetail()
    }

    private fun onNewDiscussClick(view: View) {
        // Only forwards a click to the discussion view model; the discussion page acts on the
        // event.
        discussViewModel.newDiscussEvent.call()
    }

    private fun onCollectionCompositeUpdated(ignore: Boolean?) {
        // Each of these handlers returns early until the repository holds a collection, because
        // they read collectionComposite.
        if (!repository.isCollectionInitialised) return
        val composite = repository.collectionComposite
        headerComponent.bind(composite)
    }

    private fun onCollectionSubscribeUpdated(ignore: Boolean?) {
        if (!repository.isCollectionInitialised) return
        headerComponent.bindSubscribe(repository.collectionComposite.collection)
    }

    /**
     * Fired after every successful load (see loadCollectionDetail), so cover, play button, badge
     * and the pending story are refreshed together.
     */
    private fun onApiCollectionChanged(ignore: Boolean?) {
        if (!repository.isCollectionInitialised) return
        val collection = repository.collectionComposite.collection
        loadBlurredCover(collection)
        headerComponent.setPlayButtonText(repository.lastWatchStoryUuid)
        // Tab 1's badge is cleared by passing null when there are no discussions; otherwise the
        // count is formatted by CountFormat.
        val tabChipTextCount = if (repository.discussionCount > 0) {
            CountFormat.formatBadgeCount(repository.discussionCount)
        } else null
        viewBinding.tabLayout.setBadgeText(1, tabChipTextCount)
        // If the repository holds a story to open, it is passed on as a story change event.
        repository.openStoryBean?.run {
            collectionViewModel.storyChangeEvent.setValue(this)
        }
    }

    private fun onLastWatchStoryChanged(uuid: String?) {
        // The uuid is stored first so later calls to setPlayButtonText from onApiCollectionChanged
        // use the same value.
        repository.lastWatchStoryUuid = uuid
        headerComponent.setPlayButtonText(uuid)
    }

    private fun onCollectionCompositeChanged(collection: CollectionWriter) {
        val uuid = collection.collection.uuid
        // The composite is assigned after resetCollection, so whatever the reset does, the new
        // composite is what the following load sees.
        repository.resetCollection(uuid)
        repository.collectionComposite = collection
        loadCollectionDetail()
    }

    private fun onCollectionUuidChanged(uuid: String) {
        repository.resetCollection(uuid)
        loadCollectionDetail()
    }

    private fun onDiscussTabSelected(type: String) {
        // Returns without touching any view when the repository has no tabs.
        val discussTabs = repository.discussTabs ?: return
        val containerViewGroup = viewBinding.discussTabView
        val childCount = containerViewGroup.childCount
        // child 0 is the indicator, the tab views start at index 1
        if (childCount > 0) {
            for (i in 1 until childCount) {
                containerViewGroup.getChildAt(i).isSelected = false
            }
        }
        // Tabs are found by the type stored in their tag by updateDiscussTabs; an unknown type
        // leaves every tab unselected.
        val targetTab = containerViewGroup.findViewWithTag<View>(type) ?: return
        val targetIndex = discussTabs.indexOfFirst { tab -> tab.type == type }

        targetTab.isSelected = true
        val transition = AutoTransition().apply { duration = 200 }
        // The delayed transition animates the indicator's margin change over 200ms instead of
        // jumping.
        TransitionManager.beginDelayedTransition(viewBinding.discussTabView, transition)
        val indicatorView = viewBinding.discussIndicatorView
        // Tabs are 60dp wide, so the indicator's left margin is index × 60dp, e.g. the third tab
        // (index 2) gives 120dp.
        val newLeft = targetIndex * ViewUtils.dpToPx(60f)
        indicatorView.updateLayoutParams<FrameLayout.LayoutParams> { leftMargin = newLeft }
    }

    private fun onNewDiscussViewVisible(visible: Boolean) {
        setNewDiscussVisible(visible)
    }

    private fun onChapterFragmentVisibleChanged(visible: CollectionViewModel.CircularVisible) {
        // The event's centre point is in screen coordinates; subtracting the container's screen
        // position makes it container-local, e.g. (540, 1200) with the container at (0, 300) gives
        // (540, 900).
        val centerPoint = PointF()
        val location = intArrayOf(0, 0)
        viewBinding.childFragmentContainer.getLocationOnScreen(location)
        centerPoint.x = visible.centerPoint.x - location[0]
        centerPoint.y = visible.centerPoint.y - location[1]

        if (visible.visible) {
            // On show, the reveal starts and the chapter fragment is put into the container; on
            // hide, the fragment is removed only in the reveal's end callback, so it stays visible
            // while the container closes.
            ViewAnimations.reveal(viewBinding.childFragmentContainer, centerPoint, true)
            childFragmentManager.bindingsFor().replace(
                FragmentNavigator.forClass(
                    viewBinding.childFragmentContainer.id,
                    requireContext().classLoader,
                    CollectionDetailChapterFragment::class.java
                )
            )
        } else {
            ViewAnimations.reveal(viewBinding.childFragmentContainer, centerPoint, false) {
                childFragmentManager.bindingsFor().removeClass(CollectionDetailChapterFragment::class.java)
            }
        }
    }

    /**
     * Same flow as onChapterFragmentVisibleChanged, for the staff fragment in the same container.
     */
    private fun onStaffFragmentVisibleChanged(visible: CollectionViewModel.CircularVisible) {
        val centerPoint = PointF()
        val location = intArrayOf(0, 0)
        viewBinding.childFragmentContainer.getLocationOnScreen(location)
        centerPoint.x = visible.centerPoint.x - location[0]
        centerPoint.y = visible.centerPoint.y - location[1]

        if (visible.visible) {
            ViewAnimations.reveal(viewBinding.childFragmentContainer, centerPoint, true)
            childFragmentManager.bindingsFor().replace(
                FragmentNavigator.forClass(
                    viewBinding.childFragmentContainer.id,
                    requireContext().classLoader,
                    CollectionDetailStaffFragment::class.java
                )
            )
        } else {
            ViewAnimations.reveal(viewBinding.childFragmentContainer, centerPoint, false) {
                childFragmentManager.bindingsFor().removeClass(CollectionDetailStaffFragment::class.java)
            }
        }
    }

    private fun loadCollectionDetail() {
        // The collection uuid is written into the screen's tracking properties before each load,
        // so a reload after a uuid change reports the new value.
        val track = screenTrackProperties
        track["collection_uuid"] = repository.collectionUuid
        // Pager and tab layout stay invisible (still laid out) while loading and after any
        // failure; only onComplete shows them.
        viewBinding.viewPager.isInvisible = true
        viewBinding.discussTabLayout.isInvisible = true
        viewBinding.emptyView.showLoading()
        // Work runs on the IO scheduler and results arrive on the main thread, where the views are
        // changed.
        val d = repository.loadCollection()
            .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
            .subscribeBy(onError = { e ->
                if (e is CollectionException) {
                    viewBinding.viewPager.isInvisible = true
                    viewBinding.discussTabLayout.isInvisible = true
                    // A CollectionException shows the empty state instead of an error message.
                    viewBinding.emptyView.showEmpty()
                } else {
                    ErrorMessageHandler(e) { message, errorCode ->
                        if (errorCode == 100) {
                            viewBinding.viewPager.isInvisible = true
                            viewBinding.discussTabLayout.isInvisible = true
                            viewBinding.emptyView.showEmpty()
                        } else {
                            viewBinding.viewPager.isInvisible = true
                            viewBinding.discussTabLayout.isInvisible = true
                            viewBinding.emptyView.showError(message)
                        }
                    }
                }
            }, onComplete = {
                viewBinding.viewPager.isVisible = true
                viewBinding.discussTabLayout.isVisible = true
                updateDiscussTabs()
                // The board may have been opened before its tabs arrived.
                viewBinding.discussTabView.isVisible = viewBinding.viewPager.currentItem == 1 && !repository.discussTabs.isNullOrEmpty()
                viewBinding.emptyView.showContent()
                collectionViewModel.apiCollectionChanged.setValue(true)
            })
        // Kept in disposables so onDestroyView can stop a load that is still running.
        disposables.add(d)
    }

    private fun loadBlurredCover(collection: Collection2) {
        // The icon URL is built at the cover_size_100 pixel size; a null URL falls back to
        // Uri.EMPTY.
        val url = ApiUrls.ImageUrls.buildIconUrl(
            collection.coverUuid,
            ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.cover_size_100)
        )
        val request = ImageRequestBuilder.newBuilderWithSource(url?.toUri() ?: Uri.EMPTY)
            .setPostprocessor(ImageColors.getBlurProcessor())
            .build()
        // The old controller is passed in so Fresco can reuse it when the cover changes on the
        // same view.
        viewBinding.backgroundView.setController(Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setOldController(viewBinding.backgroundView.controller)
            .setControllerListener(ImageColors.createCompletionListener {
                // The palette is read only after the blurred image finishes loading, using the
                // same request.
                applyPaletteColor(request)
            })
            .build()
        )
    }

    private fun applyPaletteColor(request: ImageRequest) {
        // Colour extraction runs on the computation scheduler; an error leaves both backgrounds
        // unchanged.
        val d = ImageColors.fetchDominantColor(request)
            .compose { RxSchedulers.subscribeOnComputationObserveMain(it) }
            .subscribeBy(onError = {

            }, onSuccess = { color ->
                val endColor = ColorUtils.blendARGB(color, 0xff111111.toInt(), 0.5f)
                val secondColor = ColorUtils.blendARGB(endColor, 0xff111111.toInt(), 0.2f)

                ObjectAnimator.ofObject(
                    viewBinding.sheetLayout,"backgroundColor",
                    ArgbEvaluator(), defaultBackgroundColor, endColor
                ).setDuration(300).start()
                defaultBackgroundColor = endColor

                ObjectAnimator.ofObject(
                    viewBinding.childFragmentContainer,"backgroundColor",
                    ArgbEvaluator(), blendedBackgroundColor, secondColor
                ).setDuration(300).start()
                blendedBackgroundColor = secondColor
            })
        disposables.add(d)
    }

    /**
     * isActivated records the last requested state, so repeated calls with the same value return
     * without restarting the animation.
     */
    private fun setNewDiscussVisible(visible: Boolean) {
        viewBinding.newDiscussionView.apply {
            if (isActivated == visible) return
            isActivated = visible
            // The view is made visible before either animation so that scaling up from 0 can be
            // seen; hiding sets it gone only when the shrink ends.
            isVisible = true
            if (visible) {
                // The listener is cleared because the view's animator keeps it between animate()
                // calls, and the hide listener would otherwise set the view gone after this show.
                animate().scaleY(1f).scaleX(1f).setDuration(200L).setListener(null).start()
            } else {
                animate().scaleY(0f).scaleX(0f).setDuration(200L)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            isGone = true
                        }
                    }).start()
            }
        }
    }

    /**
     * Resizes the strip to the repository's tab list, reusing existing tab views, and returns
     * without changes when there are no tabs.
     */
    private fun updateDiscussTabs() {
        val discussTabs = repository.discussTabs
        if (discussTabs.isNullOrEmpty()) {
            return
        }
        val nextCount = discussTabs.size
        // Child 0 is the indicator, so the tab count is childCount − 1.
        val previousTabCount = viewBinding.discussTabView.childCount - 1
        val layoutInflater = LayoutInflater.from(requireContext())
        val itemViewWidth = ViewUtils.dpToPx(60f)
        if (nextCount > previousTabCount) { //添加
            val deltaCount = nextCount - previousTabCount
            if (deltaCount > 0) {
                repeat(deltaCount) {
                    val tabView = layoutInflater.inflate(
                        R.layout.item_collection_detail_discuss_tab,
                        viewBinding.discussTabView,
                        false
                    )
                    viewBinding.discussTabView.addView(tabView,
                        ViewGroup.MarginLayoutParams(itemViewWidth, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                        // The margin uses the count before addView, so with only the indicator
                        // present three new tabs get 0, 60dp and 120dp.
                        leftMargin = max(viewBinding.discussTabView.childCount - 1, 0) * itemViewWidth
                    })
                }
            }
        } else if (previousTabCount > nextCount) { //删除
            val deltaCount = previousTabCount - nextCount
            // Removes the surplus tabs at the end, e.g. five tabs down to three removes children 4
            // and 5.
            viewBinding.discussTabView.removeViews(nextCount + 1, deltaCount)
        }

        // Every tab is relabelled each time, and its tag set to the type onDiscussTabSelected
        // searches for.
        for (i in 0 until nextCount) {
            val tabInfo = discussTabs[i]
            val tabView = viewBinding.discussTabView.getChildAt(i + 1) as TextView
            tabView.text = tabInfo.name
            tabView.tag = tabInfo.type
            tabView.setOnClickListener { onDiscussTabClick(tabInfo, it) }
        }
    }

    private fun onDiscussTabClick(tabInfo: Label, view: View) {
        // A click only reports the type; the selection look changes when tabSelectChanged comes
        // back to onDiscussTabSelected.
        discussViewModel.tabClickEvent.setValue(tabInfo.type)
    }

    /**
     * Supplies the header's click handlers; as an inner class it reaches the fragment's repository
     * and view models.
     */
    private inner class CollectionHeaderActions : CollectionDetailHeaderComponent.Callback {
        override val closeClickListener = View.OnClickListener(this::onCloseClick)
        override val authorClickListener = View.OnClickListener(this::onAuthorClick)
        override val shareClickListener = View.OnClickListener(this::onShareClick)

        override val subscribeClickListener = View.OnClickListener(this::onSubscribeClick)
        override val playClickListener = View.OnClickListener(this::onPlayClick)

        private fun onCloseClick(view: View) {
            requireActivity().finish()
        }

        private fun onAuthorClick(view: View) {
            // Reads collectionComposite without checking isCollectionInitialised, unlike the
            // subscribe action below.
            ProfileFragment.launch(requireActivity(), repository.collectionComposite.user.uuid)
        }

        private fun onShareClick(view: View) {
            DialogUtils.showDialog(
                CollectionShareDialog.newInstance(repository.collectionUuid, "collection_detail"),
                CollectionShareDialog::class.java,
                parentFragmentManager,
                false
            )
        }

        private fun onSubscribeClick(view: View) {
            // A signed-out user is sent to the landing screen and no request is made.
            if (!UserSession.getInstance().isLoggedIn()) {
                LandingActivity.start(this@CollectionDetailFragment)
                return
            }
            if (!repository.isCollectionInitialised) return
            // The button stays disabled until the request ends either way, so a second tap cannot
            // send a duplicate request.
            view.isEnabled = false
            // Subscribe or unsubscribe is chosen from the current isSubscribed flag, so each tap
            // toggles the state.
            val d = (if (repository.collectionComposite.collection.isSubscribed) {
                repository.unsubscribeCollection()
            } else {
                repository.subscribeCollection()
            }).compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                .doFinally { view.isEnabled = true }
                .subscribeBy(onError = ErrorMessageHandler.wrapCallback { Toaster.showToast(it) }, onComplete = {
                    collectionViewModel.collectionSubscribeUpdated.setValue(true)
                })
            disposables.add(d)
        }

        private fun onPlayClick(view: View) {
            // Nothing happens when the repository has no last watched story.
            repository.lastWatchStory?.run {
                collectionViewModel.storyChangeEvent.setValue(this)
            }
        }
    }

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the page being shown; the other page is
     * limited to STARTED.
     */
    private class CollectionPagerAdapter(
        fragmentManager: FragmentManager
    ) : FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Position 1 is the discussion page, which the tab strip and page listener above depend
         * on; every other position shows the info page.
         */
        override fun getItem(position: Int): Fragment {
            if (position == 1) {
                return CollectionDetailDiscussFragment()
            }
            return CollectionDetailInfoFragment()
        }

        /**
         * Titles follow the same position rule as getItem: one for page 1 and one for all others.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return when (position) {
                1 -> "基地"
                else -> "档案"
            }
        }

        override fun getCount(): Int {
            return 2
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear rather than dispose, so the same CompositeDisposable still accepts subscriptions
        // when the view is created again.
        disposables.clear()
    }

}
