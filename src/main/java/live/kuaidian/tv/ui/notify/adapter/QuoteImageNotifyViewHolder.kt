/*
 * Supports a liked-notification row. It shows or hides one quoted image with a "+N" badge, sends
 * row and avatar taps to the adapter's item and user callbacks, and builds the message line.
 * buildMessageText returns the text unchanged when invalid is false. When invalid is true, it
 * prefixes a colored R.string.me label and a separator, and uses a generic image message if the
 * text is empty. A quote tap turns the images into DraweeImage items tied to the quote view and
 * opens them at index 0.
 */
package live.kuaidian.tv.ui.notify.adapter

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.view.ViewUtils
import li.etc.widget.largedraweeview.DraweeImage
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.NotifyPageLikedBinding
import live.kuaidian.tv.model.media.ImageInfo
import live.kuaidian.tv.model.notification.NotifyEvent
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.ui.notify.adapter.NotifyAdapter.ClickCallbacks

internal class QuoteImageNotifyViewHolder(
    val viewBinding: NotifyPageLikedBinding
) : RecyclerView.ViewHolder(viewBinding.root) {

    internal val avatarSize: Int = ViewUtils.getDimensionPixelSizeById(
        App.context,
        R.dimen.user_avatar_size_45,
    )

    internal val spacing: Int = ViewUtils.dpToPx(13f)

    /**
     * Sets the pixel size of the quote thumbnail, and is also passed as the low-res URL size when
     * the images are opened.
     */
    private val quoteImageSize = ViewUtils.dpToPx(40f)

    internal fun bindQuoteImage(images: List<ImageInfo>?, invalid: Boolean, callback: ClickCallbacks) {
        // Shown only for a non-empty list with invalid true. Otherwise the image and the badge are
        // both hidden, so a recycled row loses any old quote.
        if (images.isNullOrEmpty() || !invalid) {
            viewBinding.quoteImageView.isGone = true
            viewBinding.quoteImageCountView.isGone = true
            return
        }
        viewBinding.quoteImageView.isVisible = true
        val image = images.first()
        viewBinding.quoteImageView.setImageURI(ApiUrls.ImageUrls.buildUrlWithFormat(image.uuid, quoteImageSize))
        viewBinding.quoteImageView.setOnClickListener { onQuoteImageClick(callback, this, images) }
        if (images.size > 1) {
            viewBinding.quoteImageCountView.isVisible = true
            viewBinding.quoteImageCountView.text = "+${images.size - 1}"
        } else {
            viewBinding.quoteImageCountView.isGone = true
        }
    }

    /**
     * Sets only the row and avatar listeners. Both are replaced on each bind, so they always point
     * at the current model.
     */
    internal fun bind(notifyModel: NotifyEvent.NotifyLiked, callback: ClickCallbacks) {
        viewBinding.root.setOnClickListener { onItemClick(callback, notifyModel) }
        viewBinding.avatarView.setOnClickListener { onUserClick(callback, notifyModel) }
    }

    companion object {
        internal fun buildMessageText(text: String, invalid: Boolean): SpannedString {
            val spannableString = SpannableStringBuilder()
            if (!invalid) {
                spannableString.append(text)
            } else {
                val defaultColor = ContextCompat.getColor(App.context, R.color.v1_green_secondary)
                // The builder is still empty here, so start is 0 and the color span covers exactly
                // the label.
                val start = spannableString.length
                spannableString.append(App.context.getString(R.string.me))
                spannableString.setSpan(
                    ForegroundColorSpan(defaultColor),
                    start,
                    spannableString.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
                )
                spannableString.append("\uff1a")
                // Empty text is replaced by the generic image message, so the line never ends
                // right after the separator.
                if (text.isEmpty()) {
                    spannableString.append(App.context.getString(R.string.notify_common_image_message))
                } else {
                    spannableString.append(text)
                }
            }
            // Returned as an immutable copy, so callers can't change the builder's spans later.
            return SpannedString(spannableString)
        }

        private fun onQuoteImageClick(
            callback: ClickCallbacks,
            holder: QuoteImageNotifyViewHolder,
            images: List<ImageInfo>
        ) {
            // Only the quote view is supplied, so only the first item gets a view, and
            // quoteImageSize becomes the low-res size.
            val imageItems = images.createImageItems(
                listOf(holder.viewBinding.quoteImageView),
                holder.quoteImageSize,
            )
            // Opens at index 0 because the quote view shows the first image.
            callback.imageClickListener(imageItems, 0)
        }

        private fun onItemClick(callback: ClickCallbacks, notifyModel: NotifyEvent.NotifyLiked) {
            callback.itemClickListener(notifyModel.notify.action)
        }

        private fun onUserClick(callback: ClickCallbacks, notifyModel: NotifyEvent.NotifyLiked) {
            callback.userClickListener(notifyModel.fromUser)
        }

        /**
         * A companion extension can't read holder fields, so the low-res size comes in as a
         * parameter. The full URL uses each image's width, and an image without a view at its
         * index is built without one.
         */
        private fun List<ImageInfo>.createImageItems(views: List<View>, thumbnailSize: Int): ArrayList<DraweeImage> {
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
    }
}
