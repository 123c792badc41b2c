/*
 * Drives the preview screen's horizontal strip of selectable thumbnails and its check box. bind
 * must run first, because it sets the lateinit viewBinding that updateCheckState writes to.
 * updateRepository then loads the thumbnail size and the current multi-selection. onItemSelected
 * and onItemDeselected keep the strip's highlight and the check box in step with the item on
 * display. Thumbnail and check box clicks go straight to the PreviewCallback.
 */
package li.etc.mediapicker.preview

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import li.etc.mediapicker.PickerSession
import li.etc.mediapicker.adapter.SelectableMediaAdapter
import li.etc.mediapicker.binding.FolderBinding
import li.etc.mediapicker.model.Item

class PreviewThumbnailStrip(
  private val callback: PreviewCallback
) {

  /**
   * Assigned only in bind, so calling onItemSelected or onItemDeselected before bind throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var viewBinding: FolderBinding

  private val adapter = SelectableMediaAdapter().apply {
    itemClickListener = callback.itemClickListener
  }

  fun bind(viewBinding: FolderBinding) {
    this.viewBinding = viewBinding
    viewBinding.recyclerView.run {
      (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
      layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
      adapter = this@PreviewThumbnailStrip.adapter
    }
    viewBinding.checkedText.setOnClickListener { callback.checkClickListener() }
  }

  fun updateRepository(repository: PickerSession) {
    adapter.imageSize = repository.thumbSize
    // Passing a null item shows the selected list with no entry highlighted.
    adapter.submitAndSelect(null, repository.multiSelectedStore.data)
  }

  fun onItemSelected(item: Item?, repository: PickerSession) {
    adapter.submitAndSelect(item, repository.multiSelectedStore.data)
    updateCheckState(item, repository)
  }

  fun onItemDeselected(item: Item?, repository: PickerSession) {
    // Only the highlight moves here, and the list is not resubmitted.
    adapter.selectItem(item)
    updateCheckState(item, repository)
  }

  // Without a current item the check box is cleared and disabled.
  private fun updateCheckState(item: Item?, repository: PickerSession) {
    if (item == null) {
      viewBinding.checkedText.run {
        isChecked = false
        isEnabled = false
      }
    } else {
      viewBinding.checkedText.run {
        isEnabled = true
        isChecked = repository.multiSelectedStore.contains(item)
      }
    }
  }

  interface PreviewCallback {
    val itemClickListener: (Item) -> Unit
    val checkClickListener: () -> Unit
  }

}
