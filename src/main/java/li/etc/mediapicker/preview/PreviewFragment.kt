/*
 * Shows the picked media as a horizontal pager that snaps one page at a time, with a toolbar and a
 * thumbnail strip, and continues the paging state of the activity's MediaAdapter. onViewCreated
 * seeds MediaPageLoader with that adapter's items, cursor and more flag. When the loader asks for
 * more, onLoadMore triggers the shared view model, and the results come back through
 * itemsAppendEvent and are submitted. Snap changes update the title and strip through
 * PageIndicatorListener. Check toggles go to the repository store, and the strip and count refresh
 * from mediaCheckConfirmEvent. Tapping a page hides or shows the bars.
 */
package li.etc.mediapicker.preview

import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.SimpleItemAnimator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import li.etc.mediapicker.PickerActivity
import li.etc.mediapicker.PickerRepository
import li.etc.mediapicker.PickerViewModel
import li.etc.mediapicker.R
import li.etc.mediapicker.adapter.LoadStateAdapter2
import li.etc.mediapicker.adapter.MediaAdapter
import li.etc.mediapicker.adapter.ThumbnailAdapter
import li.etc.mediapicker.binding.PickerContentBinding
import li.etc.mediapicker.model.Item
import li.etc.mediapicker.ui.MediaPageLoader
import li.etc.paging.core.PagingAdapter.PagingListener
import li.etc.paging.core.PagingResult
import li.etc.paging.pageloader3.PageLoadCallback
import li.etc.skycommons.os.hasViewLifecycleOwner
import li.etc.skycommons.os.hideSystemBars
import li.etc.skycommons.os.setSystemBars
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.setInsetsListener
import li.etc.skycommons.view.snap.SnapPositionListener

/**
 * 선택된 이미지 보는 뷰
 */
internal class PreviewFragment : Fragment(R.layout.picker_content), PageLoadCallback {

  private val binding by viewBinding(binder = PickerContentBinding::bind)
  /**
   * Scoped to the activity, so this fragment uses the same PickerViewModel instance as the
   * activity.
   */
  private val viewModel by activityViewModels<PickerViewModel>()

  private lateinit var repository: PickerRepository
  private lateinit var previewAdapter: ThumbnailAdapter
  private lateinit var mediaAdapter: MediaAdapter
  /**
   * Read from the arguments in onViewCreated and used once, by pageChangeListener.
   */
  private var initialPosition = 0
  private val snapHelper = PagerSnapHelper()
  private val pageAdapterWrapper = MediaPageLoader()
  /**
   * checkClickListener reads its currentPosition to find which item is on screen.
   */
  private val scrollListener = PageIndicatorListener()
  private val snapListener = ScrollSnapListener()

  private val toolbarPresenter = PreviewToolbar(toolbarCallback = object : PreviewToolbar.ToolbarCallback {
        override val navigationClickListener: () -> Unit = { requireActivity().onBackPressed() }
        override val confirmClickListener = { viewModel.emitMultiConfirm() }
      }
  )

  private val bottomBarPresenter = PreviewThumbnailStrip(previewCallback = object : PreviewThumbnailStrip.PreviewCallback {
        override val itemClickListener: (Item) -> Unit = { vo ->
          viewLifecycleOwner.lifecycleScope.launch {
            // The count is computed off the main thread, and its result is used as the adapter
            // position to scroll to.
            val position = withContext(Dispatchers.Default) { previewAdapter.getRequestCounter(vo) }
            binding.mediaList.scrollToPosition(position)
          }
        }
        override val checkClickListener: () -> Unit = {
          val pos = scrollListener.currentPosition
          previewAdapter.getItemAt(pos)?.let { item ->
            val result = repository.multiSelectedStore.toggle(item)
            // Nothing here redraws the strip or the count text; those update only in the
            // mediaCheckConfirmEvent collector below.
            viewModel.emitMediaCheck(itemAdded = !result, item = item, adapterPos = pos)
          }
        }
      }
  )

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // If the key is absent, getInt returns 0 and the pager stays at the first page.
    // requireArguments throws if the fragment has no arguments.
    initialPosition = requireArguments().getInt(BUNDLE_POSITION)

    // The cast throws ClassCastException unless the host is a PickerActivity.
    repository = (requireActivity() as PickerActivity).repository
    mediaAdapter = (requireActivity() as PickerActivity).mediaAdapter

    // The top padding ignores visibility, so the toolbar keeps room for the status bar while
    // setBarsVisible hides it. The bottom padding follows the current navigation bar inset.
    binding.root.setInsetsListener { _, compat: WindowInsetsCompat ->
      binding.toolbarLayout.root.updatePadding(
          top = compat.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top
      )
      binding.folderItem.root.updatePadding(
          bottom = compat.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
      )
    }

    previewAdapter = ThumbnailAdapter(thumbSize = repository.thumbSize)
    previewAdapter.clickListener = this::onRootClick

    with(binding.mediaList) {
      layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
      (itemAnimator as? SimpleItemAnimator)?.let { animator ->
        animator.supportsChangeAnimations = false
      }
      // The RecyclerView gets the wrapper from MediaPageLoader, which adds a LoadStateAdapter2
      // footer after previewAdapter.
      adapter = pageAdapterWrapper.wrap(wrapped = previewAdapter, footer = LoadStateAdapter2())
    }
    // The snap helper settles one page per fling, and scrollListener reports the page it settles
    // on.
    snapHelper.attachToRecyclerView(binding.mediaList)
    binding.mediaList.addOnScrollListener(scrollListener)

    toolbarPresenter.bind(toolbarBinding = binding.toolbarLayout)
    bottomBarPresenter.bind(stripBinding = binding.folderItem)

    viewLifecycleOwner.lifecycleScope.launch {
      viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        viewModel.itemsAppendEvent.collect { result: PagingResult ->
          previewAdapter.addListener(listener = snapListener)
          pageAdapterWrapper.submit(response = result)
          pageAdapterWrapper.notifyLoaded()
        }
      }
    }

    viewLifecycleOwner.lifecycleScope.launch {
      viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        viewModel.mediaCheckConfirmEvent.collect { checkData ->
          bottomBarPresenter.onItemSelected(item = checkData.item, repository = repository)
          toolbarPresenter.updateCountText(repository = repository)
        }
      }
    }

    toolbarPresenter.updateState(repository = repository)
    bottomBarPresenter.updateRepository(repository = repository)
    // This is added before initialize, so the first snap report after the initial items are shown
    // can jump to initialPosition.
    previewAdapter.addListener(listener = pageChangeListener)

    val (items, cursor, more) = mediaAdapter.run { Triple(items, currentCursor, currentHasMore) }
    pageAdapterWrapper.initialize(callback = this, currentItems = items, cursor = cursor, moreToLoad = more)
  }

  override fun onLoadMore(cursor: String) {
    // The load runs in viewModelScope, so it is not cancelled with this view. Its result comes
    // back through itemsAppendEvent.
    viewModel.viewModelScope.launch { viewModel.loadNextPage() }
  }

  override fun onResume() {
    super.onResume()
    // Every resume forces the bars visible, whatever their state was before the pause.
    setBarsVisible(forceVisible = true)
  }

  private val pageChangeListener = object : PagingListener {
    override fun onSnapPositionChanged(first: Int, last: Int) {
      // For example, initialPosition 5 and last 20 scroll to page 5, while initialPosition 20 or
      // more does nothing. Either way the listener removes itself after its first call.
      if (initialPosition < last) {
        binding.mediaList.scrollToPosition(initialPosition)
      }
      previewAdapter.removeListener(this)
    }
  }

  /**
   * 화면에 보이는 아이템 [position]을 바탕으로 페이저 인디케이터 업데이트
   */
  private inner class PageIndicatorListener : SnapPositionListener() {

    override fun onSnapPositionChanged(position: Int) {
      super.onSnapPositionChanged(position)

      val item = previewAdapter.getItemAt(position)
      repository.currentAlbum?.let { folder ->
        if (item != null) {
          // Shows a 1-based position, so page 0 of an album with count 30 reads "1 / 30". The
          // title changes only when both an album and an item exist.
          toolbarPresenter.viewBinding.titleView.text = "${position + 1} / ${folder.count}"
        }
      }

      // This runs even when no item exists at the position, passing null.
      bottomBarPresenter.onItemDeselected(item = item, repository = repository)
    }
  }

  /**
   * 새 아이템 로딩 후, 화면을 업데이트
   */
  private inner class ScrollSnapListener : PagingListener {
    override fun onSnapPositionChanged(first: Int, last: Int) {
      // The view jumps to first only when the snapped page's adapter position equals last. A
      // missing holder maps to -1, so it never matches.
      if (first < last) {
        snapHelper.findSnapView(binding.mediaList.layoutManager)?.let { snapView ->
          val viewHolder = binding.mediaList.findContainingViewHolder(snapView)
          if ((viewHolder?.absoluteAdapterPosition ?: -1) == last) {
            binding.mediaList.scrollToPosition(first)
          }
        }
      }
      previewAdapter.removeListener(this)
    }
  }

  private fun onRootClick(v: View) {
    setBarsVisible(forceVisible = false)
  }

  /**
   * 프리뷰 화면과 시스템 바들, 타이틀바 보여주거나 숨기기
   * [forceVisible]이 false이면 현재 상태를 반대로 바꾼다
   */
  private fun setBarsVisible(forceVisible: Boolean) {
    // This can run from onResume or a click; the binding needs a live view, so without one it
    // returns.
    if (!hasViewLifecycleOwner()) return
    // With forceVisible false this toggles. A toolbar at 0 means it is shown, so the bars hide;
    // any other offset, including one in the middle of an animation, makes them show.
    val visible = forceVisible || binding.toolbarLayout.root.translationY != 0f
    // The toolbar slides up by its own height and the strip slides down by its own height, both
    // over 200 ms.
    binding.toolbarLayout.root.animate()
        .translationY(if (visible) 0f else -binding.toolbarLayout.root.height.toFloat())
        .setDuration(200L)
        .start()
    binding.folderItem.root.animate()
        .translationY(if (visible) 0f else binding.folderItem.root.height.toFloat())
        .setDuration(200L)
        .start()

    if (visible) {
      requireActivity().window.setSystemBars()
    } else {
      requireActivity().window.hideSystemBars()
    }
  }

  companion object {
    private const val BUNDLE_POSITION = "BUNDLE_POSITION"
  }
}
