/*
 * Binds one media cell: it loads the thumbnail at the given size and shows a GIF badge. When a
 * selection store is present, it applies selection styling. In multi-select mode, a selected cell
 * gets the Selected colour overlay and a 1-based order number from the store's data order. The
 * frame's click reports the opposite of the state seen at bind time back through the listener.
 */
package li.etc.mediapicker.adapter

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import li.etc.mediapicker.PickerResources
import li.etc.mediapicker.binding.CardImageItemBinding
import li.etc.mediapicker.model.Item
import li.etc.mediapicker.model.Selection

class MediaViewHolder(private val viewBinding: CardImageItemBinding) : RecyclerView.ViewHolder(viewBinding.root) {

  fun bind(
    item: Item,
    position: Int,
    selectedStore: Selection?,
    imageSize: Int,
    mediaListener: MediaAdapter.MediaListener?
  ) {
    // The frame that holds the toggle is shown only when a selection store exists.
    viewBinding.frameLayout.visibility =
      if (selectedStore != null) View.VISIBLE else View.GONE

    viewBinding.imageView.visibility =
      if (item.isGif) View.VISIBLE else View.GONE

    val request = ImageRequestBuilder.newBuilderWithSource(item.uri).apply {
      setResizeOptions(ResizeOptions(imageSize, imageSize))
    }.build()

    viewBinding.draweeView.setImageRequest(request)

    // With no store, the overlay, title and frame state are left as they are.
    if (selectedStore != null) {
      val selected = selectedStore.contains(item)
      val colorId = if (selected)
        PickerResources.Colors.Selected else PickerResources.Colors.UnSelected

      val color = ContextCompat.getColor(viewBinding.root.context, colorId)

      viewBinding.draweeView.hierarchy.setOverlayImage(
        ColorDrawable(color)
      )
      viewBinding.titleView.visibility = if (selected) View.VISIBLE else View.GONE

      if (selected) {
        viewBinding.titleView.visibility = View.VISIBLE
        // Item order in the store decides the number; for example, the third entry in data shows
        // "3". If the item is not found in data, the previous text stays.
        val orderIdx = selectedStore.data.indexOf(item)
        if (orderIdx != -1) {
          viewBinding.titleView.text = (orderIdx + 1).toString()
        }
      } else {
        viewBinding.titleView.visibility = View.GONE
      }

      viewBinding.frameLayout.isSelected = selected
      viewBinding.frameLayout.setOnClickListener {
        // Sends the flipped bind-time state, so the listener must rebind, for example through
        // markSelected, before another click reports correctly.
        mediaListener?.onMediaSelectionChanged(!selected, item, position)
      }
    }
  }

  companion object {
    fun createViewHolder(parent: ViewGroup): MediaViewHolder {
      val layoutInflater = LayoutInflater.from(parent.context)
      val binding = CardImageItemBinding.inflate(layoutInflater, parent)
      return MediaViewHolder(binding)
    }
  }
}
