/*
 * Shows the items in the multi-selection as a horizontal, page-snapping list, with a top toolbar
 * and a bottom thumbnail strip. onViewCreated takes the session from the hosting PickerActivity,
 * sets up the list and both bars, then loads the whole selection into the adapter. Snap changes
 * report the item at the snapped page to the strip, and strip clicks scroll the list or toggle the
 * current item's check. Tapping a page shows or hides both bars together with the system bars, and
 * check events from the shared view model refresh the strip and count while the view is started.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.SimpleItemAnimator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import li.etc.mediapicker.MediaPickerViewModel
import li.etc.mediapicker.PickerActivity
import li.etc.mediapicker.PickerSession
import li.etc.mediapicker.R
import li.etc.mediapicker.adapter.ThumbnailAdapter
import li.etc.mediapicker.binding.PickerContentBinding
import li.etc.mediapicker.model.Item
import li.etc.paging.async.PageResult
import li.etc.skycommons.os.hasViewLifecycleOwner
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import li.etc.skycommons.view.snap.SnapPositionListener

internal class MultiPreviewFragment : Fragment(R.layout.mp_fragment_picker_multi_preview) {

    companion object

    private val viewBinding by viewBinding(PickerContentBinding::bind)

    /**
     * Assigned in onViewCreated, so the callbacks below that read it must not run before the view
     * is created, or they throw UninitializedPropertyAccessException.
     */
    private lateinit var repository: PickerSession
    private lateinit var previewAdapter: ThumbnailAdapter
    private val viewModel: MediaPickerViewModel by activityViewModels()

    private val snapHelper = PagerSnapHelper()
    private val scrollListener = PreviewScrollListener()
    private val topBarController = PreviewToolbar(object : PreviewToolbar.ToolbarCallback {
        override val navigationClickListener: () -> Unit = { requireActivity().onBackPressed() }

        override val confirmClickListener: () -> Unit = { viewModel.emitMultiConfirm() }
    })

    private val bottomBarController = PreviewThumbnailStrip(object : PreviewThumbnailStrip.PreviewCallback {
        override val itemClickListener: (Item) -> Unit = { item ->
            viewLifecycleOwner.lifecycleScope.launch {
                // The item's position is looked up off the main thread, and the scroll runs back
                // on the lifecycle scope's main dispatcher. The coroutine is cancelled if the view
                // is destroyed first.
                val position = withContext(Dispatchers.Default) {
                    previewAdapter.getRequestCounter(item)
                }

                viewBinding.mediaList.scrollToPosition(position)
            }
        }

        override val checkClickListener: () -> Unit = {
            scrollListener.currentPosition.let {
                // Uses the page the snap listener last reported. If no item is at that position,
                // nothing is toggled or emitted. Otherwise the negated result of toggle is passed
                // along with the item and position.
                previewAdapter.getItemAt(it)?.apply { viewModel.emitMediaCheck(!repository.multiSelectedStore.toggle(this), this, it) }
            }
        }
    })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        repository = (requireActivity() as PickerActivity).repository

        val rootView = viewBinding.root
        ViewAnimations.setInsetsListener(rootView) { v, insets ->
            viewBinding.toolbarLayout.root.updatePadding(top = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top)
            viewBinding.folderItem.root.updatePadding(bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom)
        }

        previewAdapter = ThumbnailAdapter(repository.thumbSize).apply {
            clickListener = View.OnClickListener { toggleBars(false) }
        }

        with(viewBinding.mediaList) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            (itemAnimator as? SimpleItemAnimator)?.also { it.supportsChangeAnimations = false }
            adapter = previewAdapter
            snapHelper.attachToRecyclerView(viewBinding.mediaList)
            addOnScrollListener(scrollListener)
        }

        topBarController.bind(viewBinding.toolbarLayout)

        bottomBarController.bind(viewBinding.folderItem)

        val mediaCheckConfirmEvent = viewModel.mediaCheckConfirmEvent
        val lifecycleOwner = viewLifecycleOwner
        lifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts when it is started
            // again.
            lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                mediaCheckConfirmEvent.collect {
                    bottomBarController.onItemSelected(it.item, repository)
                    topBarController.updateCountText(repository)
                }
            }
        }

        topBarController.updateState(repository)
        bottomBarController.updateRepository(repository)

        // The whole multi-selection is handed to the adapter at once as a single PageResult.
        previewAdapter.applyComposite(PageResult(repository.multiSelectedStore.data, null, false), true)
    }

    override fun onResume() {
        super.onResume()

        // Each resume forces both bars and the system bars back to visible.
        toggleBars(true)
    }

    private fun toggleBars(toVisible: Boolean) {
        // The adapter click can arrive when no view exists, and then viewBinding cannot be read.
        if (!hasViewLifecycleOwner()) {
            return
        }

        // The bars hide only when the toolbar sits fully at 0 and toVisible is false. A tap with
        // bars shown slides the toolbar up by its height, moves the strip down and hides the
        // system bars. The next tap sees a nonzero translationY and shows them again, and so does
        // a tap during the hide animation.
        val toTop = viewBinding.toolbarLayout.root.translationY != .0f || toVisible

        viewBinding.toolbarLayout.root.animate().translationY(if (toTop) .0f else -viewBinding.toolbarLayout.root.height.toFloat()).setDuration(200L).start()
        viewBinding.folderItem.root.animate().translationY(if (toTop) .0f else viewBinding.folderItem.root.height.toFloat()).setDuration(200L).start()
        if (toTop) {
            WindowStyler.setSystemBars(requireActivity().window)
        } else {
            WindowStyler.hideSystemBars(requireActivity().window)
        }
    }

    private inner class PreviewScrollListener : SnapPositionListener() {
        override fun onSnapPositionChanged(position: Int) {
            // The super call comes first; checkClickListener reads this listener's
            // currentPosition.
            super.onSnapPositionChanged(position)

            bottomBarController.onItemDeselected(previewAdapter.getItemAt(position), repository)
        }
    }
}
