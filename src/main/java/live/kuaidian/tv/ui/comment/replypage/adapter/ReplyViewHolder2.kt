/*
 * Holds the views of one reply row and fills them in parts that the adapter calls separately:
 * user, images and like state. Each part wires its own click handler to the ClickListeners that
 * the adapter assigns before binding. A dispatch is skipped when that set or the needed callback
 * is null. Photo taps build full-size image entries, paired with the on-screen thumbnails, for the
 * photoClick callback.
 */
package live.kuaidian.tv.ui.comment.replypage.adapter

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import li.etc.skycommons.view.ViewUtils
import li.etc.widget.largedraweeview.DraweeImage

import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ReplyCommentReplyPageBinding
import live.kuaidian.tv.model.comment.Comment
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.model.media.ImageInfo
import live.kuaidian.tv.network.api.url.ApiUrls.ImageUrls
import live.kuaidian.tv.tools.AppUtils
import live.kuaidian.tv.view.text.SpanTouchListener

class ReplyViewHolder2(val viewBinding: ReplyCommentReplyPageBinding) : RecyclerView.ViewHolder(viewBinding.root) {
    private val avatarSize: Int = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.user_avatar_size_30)
    /**
     * This is 60 dp in pixels. The same size is used for the grid thumbnails and for the low-res
     * URLs passed with photo taps, so both request the same thumbnail.
     */
    private var photoSize: Int = ViewUtils.dpToPx(60f)

    var clickListeners: ReplyAdapter2.ClickListeners? = null

    init {
        with(viewBinding.commentView) {
            // A highlight color of 0 keeps a tapped name span from drawing a pressed background.
            highlightColor = 0
            val touchListener = SpanTouchListener()
            setOnTouchListener(touchListener)
        }
    }

    fun bindImages(images: List<ImageInfo>?) {
        if (images.isNullOrEmpty()) {
            viewBinding.multiImageView.visibility = View.GONE
            return
        } else viewBinding.multiImageView.visibility = View.VISIBLE
        // A null thumb URL becomes an empty string rather than being dropped, so the list stays
        // aligned with images and the click position indexes both.
        val list = images.map { ImageUrls.buildThumbUrl(it.uuid, photoSize) ?: "" }
        viewBinding.multiImageView.setData(list) { views, position ->
            clickListeners?.photoClick?.invoke(buildPhotoItems(images, views), position)
        }
    }

    fun bindUser(user: UserProfile) {
        viewBinding.nameView.text = user.name
        viewBinding.avatarView.setImageURI(ImageUrls.buildIconUrl(user.avatarUuid, avatarSize))
        viewBinding.avatarView.setOnClickListener { dispatchUserClick(user) }
    }

    fun bindComment(comment: Comment, animate: Boolean) {
        viewBinding.likeView.isActivated = comment.isLiked
        // Only a change to liked animates. Unliking, and every full bind, sets the state directly.
        if (animate && comment.isLiked) {
            viewBinding.likeView.playAnimation()
        } else viewBinding.likeView.setActive(comment.isLiked)
        viewBinding.likeCountView.isActivated = comment.isLiked
        viewBinding.likeCountView.text = AppUtils.formatPositiveLong(comment.likeCount)
        viewBinding.likeLayout.setOnClickListener { dispatchLikeClick(comment) }
    }

    private fun dispatchLikeClick(comment: Comment) {
        val listener = clickListeners?.likeClick
        // Sends the opposite of the state captured at bind time as the requested new state.
        listener?.invoke(comment.uuid, !comment.isLiked)
    }

    private fun dispatchUserClick(user: UserProfile) {
        val listener = clickListeners?.userClick
        listener?.invoke(user.uuid)
    }

    private fun buildPhotoItems(images: List<ImageInfo>, thumbs: List<View?>): ArrayList<DraweeImage> {
        val items = arrayListOf<DraweeImage>()
        images.forEachIndexed { index: Int, info: ImageInfo ->
            val url = ImageUrls.buildUrlWithFormat(info.uuid, info.width)
            val thumbUrl = ImageUrls.buildThumbUrl(info.uuid, photoSize)
            val item = DraweeImage.Builder().apply {
                setSize(info.width, info.height)
                setLowResUrl(thumbUrl)
                setUrl(url)
            }.apply {
                // thumbs may be shorter than images or may hold nulls. Those entries are built
                // without a source view.
                val thumb = thumbs.getOrNull(index)
                thumb?.let { setView(it) }
            }.build()
            items.add(item)
        }
        return items
    }

    class UserNameSpan(private val userClick: ((String) -> Unit)?, private val uuid: String) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Colors the name and removes the underline that a ClickableSpan draws by default.
            ds.color = ContextCompat.getColor(App.context, R.color.v1_green_secondary)
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            userClick?.invoke(uuid)
        }

    }
}
