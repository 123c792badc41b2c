/*
 * Binds one top-level comment row: the author's name and avatar, a like toggle, and up to three
 * inline reply previews built as spannable text with tappable user names and an image link.
 * Callers pass click lambdas on each bind call; every listener or span captures them together with
 * the uuid or image list it needs, so the holder keeps no callback state between binds. The shared
 * toPhotoItems turns image metadata into gallery entries for both ImageClickSpan and
 * PhotoCallback.
 */
package live.kuaidian.tv.ui.comment.toppage.adapter

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.misc.TextUtils2
import li.etc.skycommons.view.ViewUtils
import li.etc.widget.largedraweeview.DraweeImage
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.CommentTopPageBinding
import live.kuaidian.tv.model.comment.Comment
import live.kuaidian.tv.model.comment.thread.CommentReplyGroup
import live.kuaidian.tv.model.comment.thread.CommentWithUser
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.model.media.ImageInfo
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.tools.AppUtils
import live.kuaidian.tv.view.text.SpanTouchListener

/**
 * 普通评论 Item
 */
class CommentHolder(val viewBinding: CommentTopPageBinding) :
    RecyclerView.ViewHolder(viewBinding.root) {
    companion object {
        /**
         * Thumbnail height in pixels, converted from 60dp, used for the low-resolution URL of
         * every gallery image.
         */
        val defaultHeight = ViewUtils.dpToPx(60f)

        // 将图片列表转换为大图浏览数据，views 用于关联转场动画的来源 View
        fun toPhotoItems(imageBeans: List<ImageInfo>, views: List<View>?): ArrayList<DraweeImage> {
            val photoItems = ArrayList<DraweeImage>()
            imageBeans.forEachIndexed { index, imageBean ->
                val imageUrl = ApiUrls.ImageUrls.buildUrlWithFormat(imageBean.uuid, imageBean.width)
                // Each entry carries a full image URL built from the image's own width, plus a
                // thumbnail URL at defaultHeight that is set as its low-res URL.
                val thumbnailUrl = ApiUrls.ImageUrls.buildThumbUrl(imageBean.uuid, defaultHeight)
                val builder = DraweeImage.Builder()
                builder.setSize(imageBean.width, imageBean.height)
                builder.setLowResUrl(thumbnailUrl)
                builder.setUrl(imageUrl)
                // Views are matched by position; a null list, or one shorter than imageBeans,
                // leaves the later entries with no source view.
                val view = views?.getOrNull(index)
                if (view != null) {
                    builder.setView(view)
                }
                photoItems.add(builder.build())
            }
            return photoItems
        }

        fun create(parent: ViewGroup): CommentHolder =
            CommentHolder(CommentTopPageBinding.inflate(LayoutInflater.from(parent.context), parent))
    }
    
    /**
     * The avatar click passes the user's uuid; with a null callback the listener is still set but
     * does nothing.
     */
    fun bindUser(user: UserProfile, callback: ((String) -> Unit)? = null) {
        viewBinding.nameView.text = user.name
        viewBinding.avatarView.setImageURI(ApiUrls.ImageUrls.buildIconUrl(user.avatarUuid, avatarSize))
        viewBinding.avatarView.setOnClickListener {
            callback?.invoke(user.uuid)
        }
    }
    
    /**
     * Fills the three fixed reply slots in order from group.replyComments; slot i shows reply i or
     * is hidden when there are fewer replies, and replies past the third are not shown here.
     */
    fun bindReplies(
        group: CommentReplyGroup,
        userClickListener: ((String) -> Unit)?,
        photoClickListener: ((ArrayList<DraweeImage>, Int) -> Unit)?
    ) {
        val replies = group.replyComments
        // A null or empty list hides the whole reply block and returns before moreView is touched.
        if (replies.isNullOrEmpty()) {
            viewBinding.replyContainerLayout.visibility = View.GONE
            return
        }
        viewBinding.replyContainerLayout.visibility = View.VISIBLE
        for (i in textViews.indices) {
            val textView = textViews[i]
            val reply = replies.getOrNull(i)
            if (reply == null) {
                textView.visibility = View.GONE
                continue
            }
            textView.visibility = View.VISIBLE
            val replyComment = reply.data
            val replyTo = reply.reply
            val ssb = SpannableStringBuilder()
            // The two-name form is used only when a replied-to comment exists and needShowReply
            // allows it; otherwise only the author's name and a colon are shown.
            if (replyTo != null && reply.needShowReply()) {
                // 详细回复
                appendReplyUsers(ssb, replyComment, replyTo, userClickListener)
            } else {
                // 仅显示单人
                appendUsers(ssb, replyComment, userClickListener)
            }
            // The check uses the single-line form of the text, so text that is empty there adds
            // nothing; when it passes, the original text is appended as it is.
            if (TextUtils2.toSingleLine(replyComment.comment.text).isNotEmpty()) {
                ssb.append(" ")
                ssb.append(replyComment.comment.text)
            }
            val images = replyComment.comment.images
            if (!images.isNullOrEmpty()) {
                ssb.append(" ")
                // Tapping the link opens all of this reply's images from index 0, with no source
                // views attached.
                val imageClickSpan = ImageClickSpan(
                    images,
                    photoClickListener
                )
                val start = ssb.length
                ssb.append("查看图片")
                ssb.setSpan(imageClickSpan, start, ssb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            // The builder is copied into an immutable SpannedString before it is set on the view.
            textView.text = SpannedString(ssb)
        }
        val total = group.mainComment.data.comment.totalReplyCount
        // Only three slots exist, so moreView appears when the main comment's reply total exceeds
        // them: a total of 5 shows it and a total of 3 hides it. Its text is set either way.
        viewBinding.moreView.visibility = if (total > textViews.size) View.VISIBLE else View.GONE
        viewBinding.moreView.text =
            App.context.getString(R.string.comment_reply_count_format, total)
    }
    
    fun bindLike(
        comment: Comment,
        animation: Boolean,
        listener: ((String, Boolean) -> Unit)?
    ) {
        // The animation plays only when it is requested and the comment is now liked; an unlike,
        // or a bind without animation, just sets the static state.
        if (animation && comment.isLiked) {
            viewBinding.likeView.playAnimation()
        } else {
            viewBinding.likeView.setActive(comment.isLiked)
        }
        viewBinding.likeCountView.isActivated = comment.isLiked
        viewBinding.likeCountView.text =
            AppUtils.formatPositiveLong(comment.likeCount)
        // The click sends the opposite of the bound state, so a liked comment reports (uuid,
        // false); the state comes from the comment captured at the last bindLike call.
        viewBinding.likeLayout.setOnClickListener {
            listener?.invoke(comment.uuid, !comment.isLiked)
        }
    }
    
    val replyCommentContainerLayout: View = viewBinding.replyContainerLayout
    /**
     * The three reply slots in display order; their count caps how many replies bindReplies shows
     * and sets the moreView threshold.
     */
    private val textViews: Array<TextView> = arrayOf(
        viewBinding.replyCommentView1,
        viewBinding.replyCommentView2,
        viewBinding.replyCommentView3
    )
    
    /**
     * The avatar dimension is resolved to pixels once per holder and used to request an icon of
     * that size in bindUser.
     */
    private val avatarSize: Int = ViewUtils.getDimensionPixelSizeById(
        itemView.context,
        R.dimen.user_avatar_size_40
    )
    
    /**
     * This must stay after the textViews declaration, because property initializers and init
     * blocks run in source order. A transparent highlight keeps a pressed span from drawing a
     * background.
     */
    init {
        for (textView in textViews) {
            textView.highlightColor = Color.TRANSPARENT
            textView.setOnTouchListener(SpanTouchListener())
        }
    }
    
    private fun appendReplyUsers(
        ssb: SpannableStringBuilder,
        comment: CommentWithUser,
        replyTo: CommentWithUser,
        userClickListener: ((String) -> Unit)?
    ) {
        // 添加评论者
        val commentSpan = UserClickSpan(comment.user.uuid, userClickListener)
        // Spans cover exactly the appended text: for author "A" replying to "B" the result is "A
        // 回复 B：", with the author span over [0,1) and the reply span over [5,7), which includes
        // the full-width colon.
        var start = ssb.length
        ssb.append(comment.user.name)
        ssb.setSpan(commentSpan, start, ssb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // 添加回复
        ssb.append(" 回复 ")
        // 添加被回复者
        val replySpan = UserClickSpan(replyTo.user.uuid, userClickListener)
        start = ssb.length
        ssb.append(replyTo.user.name + "：")
        ssb.setSpan(replySpan, start, ssb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }
    
    private fun appendUsers(
        ssb: SpannableStringBuilder,
        comment: CommentWithUser,
        userClickListener: ((String) -> Unit)?
    ) {
        // 添加评论者
        val commentSpan = UserClickSpan(comment.user.uuid, userClickListener)
        val start = ssb.length
        // Here an ASCII colon is appended and falls inside the clickable span.
        ssb.append(comment.user.name + ":")
        ssb.setSpan(commentSpan, start, ssb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }
    
    class ImageClickSpan(
        private val imageBeans: List<ImageInfo>,
        private val photoClickListener: ((ArrayList<DraweeImage>, Int) -> Unit)?
    ) : ClickableSpan() {
        /**
         * Both span types draw in the secondary green with no underline, replacing the default
         * link look.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = ContextCompat.getColor(
                App.context,
                R.color.v1_green_secondary
            )
            ds.isUnderlineText = false
        }
        
        /**
         * With no listener the tap is ignored.
         */
        override fun onClick(widget: View) {
            photoClickListener?.let {
                val image = toPhotoItems(imageBeans, null)
                it.invoke(image, 0)
            }
        }
    }
    
    /**
     * Given the tapped views and an index, this builds gallery items linked to those views and
     * opens at that index, so, unlike ImageClickSpan, each entry can carry its source view.
     */
    class PhotoCallback(
        private val photoClickListener: ((ArrayList<DraweeImage>, Int) -> Unit)?,
        private val imageBeans: List<ImageInfo>
    ) : Function2<List<View>, Int, Unit> {
        override fun invoke(views: List<View>, index: Int) {
            // 可能未设置
            photoClickListener?.let {
                val photoItems = toPhotoItems(imageBeans, views)
                it.invoke(photoItems, index)
            }
        }
    }
    
    /**
     * Clickable name span that reports its user uuid on tap; it is drawn the same way as
     * ImageClickSpan.
     */
    class UserClickSpan(
        private val uuid: String,
        private val userClickListener: ((String) -> Unit)?
    ) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = ContextCompat.getColor(
                App.context,
                R.color.v1_green_secondary
            )
            ds.isUnderlineText = false
        }
        
        override fun onClick(widget: View) {
            userClickListener?.invoke(uuid)
        }
    }
}
