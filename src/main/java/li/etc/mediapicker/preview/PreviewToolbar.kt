/*
 * Manages the preview toolbar's title, back navigation and confirm button. bind must run first,
 * since it sets viewBinding and starts the button disabled. updateState then sets the label and,
 * in multi-select mode, hands over to updateCountText. updateCountText adds a selected/maximum
 * count and enables the button only when something is selected.
 */
package li.etc.mediapicker.preview

import li.etc.mediapicker.PickerSession
import li.etc.mediapicker.R
import li.etc.mediapicker.binding.ToolbarBinding

class PreviewToolbar(private val callback: ToolbarCallback) {

  /**
   * Reading this before bind throws UninitializedPropertyAccessException.
   */
  lateinit var viewBinding: ToolbarBinding

  fun bind(viewBinding: ToolbarBinding) {
    this.viewBinding = viewBinding
    viewBinding.toolbar.setNavigationOnClickListener {
      callback.navigationClickListener()
    }
    viewBinding.actionButton.apply {
      isEnabled = false
      setOnClickListener { callback.confirmClickListener() }
    }
    viewBinding.titleView.text = viewBinding.titleView.context.getString(R.string.mp_preview_title)
  }

  fun updateState(repository: PickerSession) {
    val confirmText = repository.config.confirmText
    viewBinding.actionButton.text = if (confirmText.isNullOrEmpty()) {
      viewBinding.actionButton.context.getString(R.string.mp_confirm)
    } else {
      confirmText
    }
    // In single-select mode confirm is enabled at once, while in multi-select mode updateCountText
    // below decides.
    viewBinding.actionButton.isEnabled = !repository.config.enableMultiSelect
    if (repository.config.enableMultiSelect) {
      updateCountText(repository)
    }
  }

  fun updateCountText(repository: PickerSession) {
    val selectedCount = repository.multiSelectedStore.data.size
    viewBinding.actionButton.apply {
      text = buildString {
        val confirmText = repository.config.confirmText
        append(if (confirmText.isNullOrEmpty()) {
          context.getString(R.string.mp_confirm)
        } else {
          confirmText
        })
        // For example, 2 selected with a limit of 9 and no custom text gives the confirm string
        // followed by "(2/9)", while 0 selected shows only the label and disables the button.
        if (selectedCount > 0) {
          append("(")
          append(selectedCount)
          append("/")
          append(repository.config.multiSelectCount)
          append(")")
        }
      }
      isEnabled = selectedCount > 0
    }
  }

  interface ToolbarCallback {
    val confirmClickListener: () -> Unit
    val navigationClickListener: () -> Unit
  }

}
