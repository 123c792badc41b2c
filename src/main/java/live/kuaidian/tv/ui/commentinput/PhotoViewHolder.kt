/*
 * Binds one picked photo: it loads the photo as a small thumbnail, opens a large preview on tap
 * and reports removal from the delete button. The holder keeps no Uri of its own; each bind
 * replaces both click listeners with new ones that capture the Uri being bound.
 */
package live.kuaidian.tv.ui.commentinput

import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import li.etc.skycommons.view.ViewUtils
import li.etc.widget.largedraweeview.DraweeImage
import live.kuaidian.tv.binding.CommentInputImageBinding

class PhotoViewHolder(val viewBinding: CommentInputImageBinding) : RecyclerView.ViewHolder(viewBinding.root) {
    /**
     * Used as both width and height of the resize options, so the pipeline is asked to decode
     * about 56dp square instead of the full photo.
     */
    private val thumbnailSize = ViewUtils.dpToPx(56f)

    fun bind(uri: Uri, previewListener: ((DraweeImage) -> Unit)?, removeListener: (Uri) -> Unit) {
        val request = ImageRequestBuilder.newBuilderWithSource(uri).apply {
            setResizeOptions(ResizeOptions(thumbnailSize, thumbnailSize))
        }.build()
        viewBinding.imageView.setImageRequest(request)
        viewBinding.imageView.setOnClickListener { showLargePreview(uri, previewListener, it) }
        viewBinding.deleteView.setOnClickListener { onRemoveClick(removeListener, uri, it) }
    }

    private fun showLargePreview(uri: Uri, previewListener: ((DraweeImage) -> Unit)?, sender: View) {
        val largeDraweeInfo = DraweeImage.Builder().setUri(uri).setView(sender).build()
        // With no preview listener set, a tap on the thumbnail does nothing.
        previewListener?.invoke(largeDraweeInfo)
    }

    private fun onRemoveClick(removeListener: (Uri) -> Unit, uri: Uri, sender: View) {
        removeListener.invoke(uri)
    }
}
