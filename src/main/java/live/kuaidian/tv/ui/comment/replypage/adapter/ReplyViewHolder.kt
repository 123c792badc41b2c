/*
 * Binds one comment thread into the reply header layout: author, avatar, relative time, optional
 * text, like state and image grid. Taps go out through clickListeners, which the adapter assigns
 * before every bind; bindLikeState also runs alone on partial rebinds.
 */
package live.kuaidian.tv.ui.comment.replypage.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import li.etc.skycommons.date.formatRelative
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ReplyCommentHeaderBinding
import live.kuaidian.tv.model.comment.Comment
import live.kuaidian.tv.model.comment.thread.CommentThread
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.tools.AppUtils
import live.kuaidian.tv.ui.discuss.detail.images.GridImageAdapter

class ReplyViewHolder(val viewBinding: ReplyCommentHeaderBinding) : RecyclerView.ViewHolder(viewBinding.root) {

    var clickListeners: ReplyAdapter2.ClickListeners? = null

    /**
     * Pixel size requested for the avatar image URL.
     */
    private val avatarSize = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.user_avatar_size_40)

    /**
     * Built on first use inside bind, so the gallery listener is the clickListeners value at that
     * moment, while the single-photo lambda reads clickListeners on each tap and opens a one-item
     * list at index 0.
     */
    private val imageGrid by lazy {
        GridImageAdapter(viewBinding.gridImageLayout).apply {
            largeGalleryClickListener = clickListeners?.photoClick
            largePhotoClickListener = { photo -> clickListeners?.photoClick?.invoke(arrayListOf(photo), 0) }
        }
    }

    fun bind(mainComment: CommentThread) {
        val comment = mainComment.data.comment
        val user = mainComment.data.user

        viewBinding.nameView.text = user.name

        viewBinding.avatarView.apply {
            setImageURI(ApiUrls.ImageUrls.buildIconUrl(user.avatarUuid, avatarSize))
            setOnClickListener { onAvatarClick(user, it) }
        }

        // createTime is read as epoch milliseconds, as Date(Long) expects.
        viewBinding.timeView.text = Date(comment.createTime).formatRelative(true)

        viewBinding.textView.apply {
            val text = comment.text
            // Null or empty text hides the view entirely rather than showing an empty line.
            if (text.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                setText(text)
            }
        }

        bindLikeState(mainComment, false)

        imageGrid.bindImages(mainComment.data.comment.images)
    }

    private fun onAvatarClick(user: UserProfile, view: View) {
        clickListeners?.userClick?.invoke(user.uuid)
    }

    fun bindLikeState(mainComment: CommentThread, animate: Boolean) {
        val comment = mainComment.data.comment

        viewBinding.likeCountView.text = AppUtils.formatPositiveLong(comment.likeCount)
        viewBinding.likeCountView.isActivated = comment.isLiked

        viewBinding.likeView.isActivated = comment.isLiked
        // The animation plays only when animate is set and the comment is now liked; an unlike or
        // a full bind just sets the final state.
        if (animate && comment.isLiked) {
            viewBinding.likeView.playAnimation()
        } else {
            viewBinding.likeView.setActive(comment.isLiked)
        }

        // Re-set on every like bind so the click sends the opposite of the like state just drawn.
        viewBinding.likeLayout.setOnClickListener { onLikeClick(comment, it) }
    }

    private fun onLikeClick(comment: Comment, view: View) {
        clickListeners?.likeClick?.invoke(comment.uuid, !comment.isLiked)
    }

    companion object {
        fun create(parent: ViewGroup): ReplyViewHolder {
            val binding = ReplyCommentHeaderBinding.inflate(LayoutInflater.from(parent.context), parent)
            return ReplyViewHolder(binding)
        }
    }
}
