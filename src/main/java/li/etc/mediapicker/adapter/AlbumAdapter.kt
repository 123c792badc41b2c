/*
 * Shows the album list: each row loads its cover at the holder's thumbnail size and shows a title,
 * and every album except the all-media entry also gets a count subtitle. At most one row shows the
 * marker image, the one whose position equals selectedPosition. selectAlbum writes a new position
 * and then resubmits the current list inside a launched task. A click reads the holder's position
 * when the click happens and passes that album and position to clickListener.
 */
package li.etc.mediapicker.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import li.etc.mediapicker.PickerResources
import li.etc.mediapicker.model.Album
import li.etc.paging.common.AsyncListAdapter

class AlbumAdapter : AsyncListAdapter<Album, AlbumViewHolder>() {

  var clickListener: ((album: Album, position: Int) -> Unit)? = null

  /**
   * NO_POSITION until selectAlbum is called, so no row shows the marker at first.
   */
  private var selectedPosition: Int = RecyclerView.NO_POSITION

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
    return AlbumViewHolder.createViewHolder(parent)
  }

  override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
    val album = getItem(position)
    // Reads the field once so the whole bind compares against a single value.
    val selectedPosition = selectedPosition
    val request = ImageRequestBuilder.newBuilderWithSource(album.coverUri).apply {
      // Decodes the cover at a square of thumbSize pixels rather than its full size.
      setResizeOptions(ResizeOptions(holder.thumbSize, holder.thumbSize))
    }.build()
    holder.viewBinding.draweeView.setImageRequest(request)

    // The all-media entry uses a fixed string and hides the subtitle; other albums show their name
    // and count, so both branches set every view they touch.
    if (album.isAll) {
      holder.viewBinding.titleView.apply {
        text = context.getString(PickerResources.Strings.album_all)
      }
      holder.viewBinding.subtitleView.visibility = View.GONE
    } else {

      holder.viewBinding.titleView.apply {
        text = album.displayName
      }

      holder.viewBinding.subtitleView.apply {
        visibility = View.VISIBLE
        text = context.getString(PickerResources.Strings.album_title, album.count)
      }
    }

    // Set on every bind so a recycled row does not keep an old marker.
    holder.viewBinding.imageView.visibility =
      if (position == selectedPosition) View.VISIBLE else View.GONE

    holder.itemView.setOnClickListener {
      // Read at click time, not bind time, so a row that has moved reports its new index;
      // NO_POSITION means the holder is no longer bound, and the click is dropped.
      val adapterPosition = holder.bindingAdapterPosition
      if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
      clickListener?.invoke(getItem(adapterPosition), adapterPosition)
    }
  }

  /**
   * Replaces the albums; the returned job ends once the list is applied.
   */
  fun updateAlbums(albums: List<Album>) = submitList(albums)

  /**
   * The index is not checked against the list; passing NO_POSITION hides the marker everywhere.
   * The field is set before the list is resubmitted, so any bind that follows reads the new value.
   */
  fun selectAlbum(pos: Int) = launchTask {
    selectedPosition = pos
    submitListSuspend(currentList)
  }
}
