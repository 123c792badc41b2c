/*
 * Binds the parts of a comment-notification row that need logic: optional comment text, a grid of
 * image thumbnails, one quoted image with a "+N" badge, and the row, reply and avatar taps. Each
 * bind method hides its views and returns early on null or empty input, so a recycled row shows no
 * stale content. Image taps turn the ImageInfo list into DraweeImage items, pair each item with
 * the view it came from, and pass them with the tapped index to the adapter's image callback.
 */
package live.kuaidian.tv.ui.notify.adapter

import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.view.ViewUtils
import li.etc.widget.largedraweeview.DraweeImage
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.NotifyPageCommentBinding
import live.kuaidian.tv.model.media.ImageInfo
import live.kuaidian.tv.model.notification.NotifyEvent
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.ui.notify.adapter.NotifyAdapter.ClickCallbacks

internal class ImageNotifyViewHolder(
    val viewBinding: NotifyPageCommentBinding
) : RecyclerView.ViewHolder(viewBinding.root) {

    internal val avatarSize: Int = ViewUtils.getDimensionPixelSizeById(
        App.context,
        R.dimen.user_avatar_size_45,
    )

    /**
     * Used as the thumbnail URL size and again as the low-res URL size when images open, so both
     * URLs match.
     */
    private val thumbnailSize: Int = ViewUtils.getDimensionPixelSizeById(
        App.context,
        R.dimen.mtrl_space_56,
    )

    internal val spacing: Int = ViewUtils.dpToPx(13f)

    private val quoteImageSize = ViewUtils.dpToPx(40f)

    internal fun bindComment(comment: String?) {
        if (comment.isNullOrEmpty()) {
            viewBinding.commentView.isGone = true
            return
        }
        viewBinding.commentView.text = comment
        viewBinding.commentView.isVisible = true
    }

    internal fun bindImages(images: List<ImageInfo>?, callback: ClickCallbacks) {
        if (images.isNullOrEmpty()) {
            viewBinding.multiImageView.isGone = true
            return
        }
        viewBinding.multiImageView.isVisible = true
        val thumbnailUrls = images.map {
            // A null URL becomes an empty string, so there is still one entry per image and
            // indices stay aligned with images.
            ApiUrls.ImageUrls.buildUrlWithFormat(it.uuid, thumbnailSize) ?: ""
        }
        viewBinding.multiImageView.setData(thumbnailUrls) { views, index ->
            val imageItems = images.createImageItems(views)
            callback.imageClickListener(imageItems, index)
        }
    }

    internal fun bindQuoteImage(images: List<ImageInfo>?, invalid: Boolean, callback: ClickCallbacks) {
        // The quote is shown only when invalid is true and at least one image exists. Otherwise
        // both the image and its badge are hidden.
        if (images.isNullOrEmpty() || !invalid) {
            viewBinding.quoteImageView.isGone = true
            viewBinding.quoteImageCountView.isGone = true
            return
        }
        viewBinding.quoteImageView.isVisible = true
        val image = images.first()
        viewBinding.quoteImageView.setImageURI(ApiUrls.ImageUrls.buildUrlWithFormat(image.uuid, quoteImageSize))
        viewBinding.quoteImageView.setOnClickListener { onQuoteImageClick(callback, this, images) }
        // The badge counts the images after the first. Three images give "+2", and one image hides
        // the badge.
        if (images.size > 1) {
            viewBinding.quoteImageCountView.isVisible = true
            viewBinding.quoteImageCountView.text = "+${images.size - 1}"
        } else {
            viewBinding.quoteImageCountView.isGone = true
        }
    }

    internal fun bindClicks(notifyModel: NotifyEvent.NotifyComment, callback: ClickCallbacks) {
        viewBinding.root.setOnClickListener { onItemClick(callback, notifyModel) }
        viewBinding.replyView.setOnClickListener { onReplyClick(callback, notifyModel) }
        viewBinding.avatarView.setOnClickListener { onUserClick(callback, notifyModel) }
    }

    /**
     * The full URL uses each image's own width, and the low-res URL uses thumbnailSize. An image
     * without a view at its index is built without one, so views may be shorter than the list.
     */
    private fun List<ImageInfo>.createImageItems(views: List<View>): ArrayList<DraweeImage> {
        return ArrayList<DraweeImage>().also {
            this.forEachIndexed { index, imageInfo ->
                val builder = DraweeImage.Builder()
                builder.setSize(imageInfo.width, imageInfo.height)
                builder.setUrl(ApiUrls.ImageUrls.buildUrlWithFormat(imageInfo.uuid, imageInfo.width))
                builder.setLowResUrl(ApiUrls.ImageUrls.buildUrlWithFormat(imageInfo.uuid, thumbnailSize))
                views.getOrNull(index)?.let(builder::setView)
                it += builder.build()
            }
        }
    }

    companion object {
        private fun onQuoteImageClick(
            callback: ClickCallbacks,
            holder: ImageNotifyViewHolder,
            images: List<ImageInfo>
        ) {
            // Only the quote view is passed, so only the first item gets a view. with(holder)
            // gives the companion access to the holder's private extension and thumbnailSize.
            val imageItems = with(holder) { images.createImageItems(listOf(holder.viewBinding.quoteImageView)) }
            callback.imageClickListener(imageItems, 0)
        }

        private fun onItemClick(callback: ClickCallbacks, notifyModel: NotifyEvent.NotifyComment) {
            callback.itemClickListener(notifyModel.notify.action)
        }

        private fun onReplyClick(callback: ClickCallbacks, notifyModel: NotifyEvent.NotifyComment) {
            callback.replyClickListener(notifyModel)
        }

        private fun onUserClick(callback: ClickCallbacks, notifyModel: NotifyEvent.NotifyComment) {
            callback.userClickListener(notifyModel.fromUser)
        }
    }
}
