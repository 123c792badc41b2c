/*
 * Shows one item, passed in the arguments under "BUNDLE_ITEM", full screen, and its toolbar's
 * confirm sends that item's uri to the activity-scoped view model. onViewCreated takes the session
 * from the hosting PickerActivity, so the fragment only works inside that activity. It also pads
 * the header below the status bar and loads the image, adding a resized request when a thumbnail
 * size is set. Tapping the image toggles the toolbar and system bars, and onResume always brings
 * them back.
 */
package li.etc.mediapicker.preview

import android.os.Bundle
import android.view.View

import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder

import li.etc.mediapicker.MediaPickerViewModel
import li.etc.mediapicker.PickerActivity
import li.etc.mediapicker.PickerSession
import li.etc.mediapicker.R
import li.etc.mediapicker.binding.PreviewBinding
import li.etc.mediapicker.model.Item
import li.etc.skycommons.os.hasViewLifecycleOwner
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import li.etc.widget.largedraweeview.DraweeImage

class SinglePreviewFragment : Fragment(R.layout.mp_fragment_picker_single_preview) {

  companion object {}

  /**
   * Both are set in onViewCreated, and the confirm callback reads currentItem, so it depends on
   * the view having been created.
   */
  private lateinit var repository: PickerSession
  private lateinit var currentItem: Item

  private val viewBinding: PreviewBinding by viewBinding(PreviewBinding::bind)

  private val viewModel: MediaPickerViewModel by activityViewModels()

  /**
   * The callbacks are lambdas run only on click, so building the toolbar before currentItem is set
   * does not touch that field.
   */
  private val toolbar = PreviewToolbar(
    object : PreviewToolbar.ToolbarCallback {
      override val navigationClickListener: () -> Unit = {
        requireActivity().onBackPressed()
      }
      override val confirmClickListener: () -> Unit = {
        viewModel.emitSingleConfirm(currentItem.uri)
      }
    }
  )

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    repository = (requireActivity() as PickerActivity).repository
    // requireNotNull throws IllegalArgumentException if the item argument is missing.
    currentItem = requireNotNull(requireArguments().getParcelable<Item>("BUNDLE_ITEM"))
    ViewAnimations.setInsetsListener(viewBinding.root) { _, windowInsets ->
      viewBinding.header.root.apply {
        updatePadding(
          top = windowInsets.getInsetsIgnoringVisibility(
            WindowInsetsCompat.Type.statusBars()
          ).top
        )
      }
    }
    toolbar.bind(viewBinding.header)
    toolbar.updateState(repository)
    viewBinding.largeImage.root.run {
      val draweeImage = DraweeImage.Builder()
        .setUri(currentItem.uri)
        .build()
      // For example, a thumbSize of 200 adds a 200x200 resized request for the same uri, while 0
      // or less passes null.
      val smallImage = if (repository.thumbSize > 0) {
        ImageRequestBuilder.newBuilderWithSource(draweeImage.uri)
          .setResizeOptions(
            ResizeOptions(
              repository.thumbSize,
              repository.thumbSize
            )
          ).build()
      } else {
        null
      }
      setInternalLoadingEnable(false)
      setPullDownGestureEnable(false)
      setImage(ImageRequest.fromUri(draweeImage.uri), smallImage)
      // Passing false makes each tap toggle the toolbar rather than force it visible.
      setOnClickListener { setToolbarVisible(false) }
    }
  }

  override fun onResume() {
    super.onResume()
    setToolbarVisible(true)
  }

  // With false this toggles the toolbar; with true it is always shown.
  private fun setToolbarVisible(animated: Boolean) {
    // Returns when no view exists, since viewBinding needs one.
    if (!hasViewLifecycleOwner()) return
    viewBinding.header.root.let { view ->
      val isVisible = animated || view.translationY != 0f
      view.animate()
        .translationY(if (isVisible) 0f else -view.height.toFloat())
        .setDuration(200L)
        .start()
      if (isVisible) {
        WindowStyler.setSystemBars(requireActivity().window)
      } else {
        WindowStyler.hideSystemBars(requireActivity().window)
      }
    }
  }

}
