/*
 * Shows a paged comment list split into a hot section and a recent section, each with a header row
 * and comment rows showing user, text, images, relative time, replies and like state. Click
 * handling is exposed through nullable listener properties that callers assign; a null listener
 * leaves that action without effect. likeComment, addCommentAndScroll and deleteComment each
 * change a copy of the current list on workerDispatcher inside launchTask and then apply it,
 * either by notifying changed positions with payload 1 or by submitting the new list. Payload 1
 * makes onBindViewHolder redo only the like view, not the whole row.
 */
package live.kuaidian.tv.ui.comment.toppage.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import kotlinx.coroutines.withContext
import li.etc.paging.pageloader3.adapter.PageAdapter2
import li.etc.skycommons.date.formatRelative
import li.etc.skycommons.view.ViewUtils
import li.etc.widget.largedraweeview.DraweeImage
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.model.comment.thread.CommentReplyGroup
import live.kuaidian.tv.model.comment.thread.CommentThread
import live.kuaidian.tv.model.comment.thread.CommentWithUser
import live.kuaidian.tv.model.like.LikeState
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.ui.comment.toppage.CommentPageItem
import live.kuaidian.tv.view.recyclerview.adapter.CoroutineTrackedPagerAdapter
import live.kuaidian.tv.view.recyclerview.d.DefaultViewHolder

class TopCommentAdapter : CoroutineTrackedPagerAdapter<CommentPageItem, RecyclerView.ViewHolder>() {
    var commentClickListener: ((CommentWithUser) -> Unit)? = null
    var commentLongClickListener: ((CommentWithUser) -> Unit)? = null
    var replyClickListener: ((CommentThread) -> Unit)? = null
    var userClickListener: ((String) -> Unit)? = null
    var likeClickListener: ((uuid: String, liked: Boolean) -> Unit)? = null
    /**
     * Receives the images of the main comment together with the tapped index, through
     * CommentHolder.PhotoCallback.
     */
    var photoClickListener: ((photos: ArrayList<DraweeImage>, index: Int) -> Unit)? = null

    private var layoutManager: LinearLayoutManager? = null
    /**
     * Resolved once when the adapter is built, then used as the top offset when
     * addCommentAndScroll scrolls to the inserted row.
     */
    private val itemSpacing = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.mtrl_space_24)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Stays null for any other layout manager type, so addCommentAndScroll then skips its
        // scroll.
        layoutManager = recyclerView.layoutManager as? LinearLayoutManager
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        layoutManager = null
    }

    override val concatAdapterConfig: ConcatAdapter.Config =
        PageAdapter2.MULTI_TYPE_CONCAT_ADAPTER_CONFIG

    /**
     * Layout resource ids double as view types, so onCreateViewHolder and onBindViewHolder can
     * branch on them directly.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is CommentPageItem.Comment -> R.layout.item_comment_top_page
            CommentPageItem.HotHeader, CommentPageItem.RecentHeader -> R.layout.item_comment_section
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.item_comment_section -> BindingCommentHolder.create(parent)
            R.layout.item_comment_top_page -> CommentHolder.create(parent)
            else -> DefaultViewHolder.create(parent)
        }
    }

    /**
     * All binding is done in this payload-aware overload; the two-argument overload below does
     * nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)

        when (holder.itemViewType) {
            R.layout.item_comment_section -> {
                val bindingHolder = holder as BindingCommentHolder
                // The title comes from the differ's list at this position; an item that is not a
                // header gives an empty title.
                val title = getSectionTitle(position)
                bindingHolder.viewBinding.root.text = title
            }

            R.layout.item_comment_top_page -> {
                val item = getItem(position)
                item as CommentPageItem.Comment
                val commentComposite = item.commentComposite
                // An empty payload list means a full bind; a non-empty one comes from
                // notifyPositionsChanged in likeComment.
                if (payloads.isEmpty()) {
                    // Listeners are read once here and handed to the holder, so a listener changed
                    // later reaches these views only after the row is bound again.
                    val userClick = userClickListener
                    val likeClick = likeClickListener
                    val photoClick = photoClickListener

                    val commentHolder = holder as CommentHolder
                    if (commentComposite == null) {
                        commentHolder.viewBinding.root.visibility = View.GONE
                    } else {
                        commentHolder.viewBinding.root.visibility = View.VISIBLE

                        commentHolder.bindUser(commentComposite.mainComment.data.user, userClick)

                        val textView = commentHolder.viewBinding.textView
                        val text = commentComposite.mainComment.data.comment.text
                        // Both null and "" hide the text view, so image-only comments take no text
                        // space.
                        if (text.isNullOrEmpty()) {
                            textView.visibility = View.GONE
                        } else {
                            textView.visibility = View.VISIBLE
                            textView.text = text
                        }

                        val images = commentComposite.mainComment.data.comment.images
                        if (images.isNullOrEmpty()) {
                            commentHolder.viewBinding.multiImageView.visibility = View.GONE
                        } else {
                            commentHolder.viewBinding.multiImageView.visibility = View.VISIBLE
                            // Each image uuid becomes a URL sized by CommentHolder.defaultHeight,
                            // and a null URL becomes an empty string so indices stay aligned with
                            // the images list given to the callback.
                            commentHolder.viewBinding.multiImageView.setData(images.map { ApiUrls.ImageUrls.buildUrlWithFormat(it.uuid, CommentHolder.defaultHeight).orEmpty() }, CommentHolder.PhotoCallback(photoClick, images))
                        }

                        // createTime is taken as epoch milliseconds by the Date constructor, then
                        // shown as a relative time.
                        commentHolder.viewBinding.timeView.text = Date(commentComposite.mainComment.data.comment.createTime).formatRelative(true)
                        commentHolder.bindReplies(commentComposite, userClick, photoClick)
                        // The false flag marks a full bind; the payload path below passes true for
                        // a like-only update.
                        commentHolder.bindLike(commentComposite.mainComment.data.comment, false, likeClick)
                    }

                    // These handlers read the listener properties when tapped, not when bound, so
                    // a listener assigned later still takes effect.
                    holder.itemView.setOnClickListener { onTopCommentClick(commentComposite, it) }
                    holder.itemView.setOnLongClickListener { onTopCommentLongClick(commentComposite, it) }
                    commentHolder.replyCommentContainerLayout.setOnClickListener { onReplyClick(commentComposite, it) }
                } else {
                    // Only the first payload is checked; 1 is the value likeComment sends.
                    val payload = payloads[0]
                    // 点赞状态变化
                    if (payload == 1) {
                        val likeClick = likeClickListener
                        val commentHolder = holder as CommentHolder

                        commentHolder.bindLike(commentComposite.mainComment.data.comment, true, likeClick)
                    }
                }
            }
        }
    }

    private fun onTopCommentClick(commentComposite: CommentReplyGroup, view: View) {
        commentClickListener?.invoke(commentComposite.mainComment.data)
    }

    private fun onTopCommentLongClick(commentComposite: CommentReplyGroup, view: View): Boolean {
        commentLongClickListener?.invoke(commentComposite.mainComment.data)
        // Returning true consumes the long press, so the row's normal click does not also fire.
        return true
    }

    private fun onReplyClick(commentComposite: CommentReplyGroup, view: View) {
        replyClickListener?.invoke(commentComposite.mainComment)
    }

    fun getSectionTitle(position: Int): String {
        return when (asyncPageDiffer.currentList.getOrNull(position)) {
            CommentPageItem.HotHeader -> App.context.getString(R.string.comment_hot_title)
            CommentPageItem.RecentHeader -> App.context.getString(R.string.comment_latest_title)
            else -> ""
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // no-op
    }

    /**
     * Finds every comment row whose commentUuid matches, writes the new liked flag and count into
     * that comment, and collects the row indices. Only those rows are then notified with payload
     * 1, so a match in both sections updates both rows and no match triggers no update.
     */
    fun likeComment(likeBean: LikeState, commentUuid: String) = launchTask {
        val updateSet =  withContext(workerDispatcher) {
            return@withContext currentListCopy.mapIndexedNotNull { index, item ->
                if (item is CommentPageItem.Comment &&
                    item.commentComposite.mainComment.data.commentUuid == commentUuid) {
                    item.commentComposite.mainComment.data.comment.isLiked = likeBean.liked
                    item.commentComposite.mainComment.data.comment.likeCount = likeBean.likeCount
                    return@mapIndexedNotNull index
                }
                null
            }.toSet()
        }
        if (updateSet.isNotEmpty()) {
            notifyPositionsChanged(updateSet, payload = 1)
        }
    }

    fun addCommentAndScroll(commentComposite: CommentThread) = launchTask {
        // Stays -1 for a reply, since a reply adds no new row.
        var targetPosition = -1
        val items = withContext(workerDispatcher) {
            val list = currentListCopy
            // For an empty list a recent header and the comment are added, and scrolling goes to
            // 0, the header.
            if (list.isEmpty()) {
                // 首条评论
                list.add(CommentPageItem.RecentHeader)
                list.add(CommentPageItem.Comment(CommentReplyGroup(commentComposite)))
                targetPosition = 0
            } else {
                if (commentComposite.data.topCommentUuid.isNullOrEmpty()) {
                    // 一级评论，插入到最新区头之后
                    val index = list.indexOf(CommentPageItem.RecentHeader)
                    list.add(index + 1, CommentPageItem.Comment(CommentReplyGroup(commentComposite)))
                    targetPosition = index + 1
                } else {
                    // 子评论
                    list.forEach { item ->
                        if (item is CommentPageItem.Comment &&
                            item.commentComposite.mainComment.data.commentUuid == commentComposite.data.topCommentUuid
                        ) {
                            item.commentComposite.addComment(commentComposite, 0)
                        }
                    }
                }
            }
            list
        }
        submitListAt(items)
        // The list is submitted first so the target position refers to the new list.
        layoutManager?.scrollToPositionWithOffset(targetPosition, itemSpacing)
    }

    fun deleteComment(commentUuid: String, replyUuid: String? = null) = launchTask {
        val commentList = withContext(workerDispatcher) {
            val list = currentListCopy
            val iterator = list.iterator()
            // With a replyUuid, that value is matched against the main comment's uuid, and
            // commentUuid then picks the reply inside that group; without it, commentUuid picks
            // main comments.
            val uuid = if (replyUuid.isNullOrEmpty()) commentUuid else replyUuid
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (item is CommentPageItem.Comment) {
                    // Rows are matched here on comment.uuid, while likeComment matches on
                    // data.commentUuid.
                    if (item.commentComposite.mainComment.data.comment.uuid == uuid) {
                        if (replyUuid.isNullOrEmpty()) {
                            // 删除一级评论
                            iterator.remove()
                            continue
                        } else {
                            // 删除回复
                            val deleteReply = item.commentComposite.replyComments.firstOrNull {
                                it.data.commentUuid == commentUuid
                            }
                            if (deleteReply != null) {
                                item.commentComposite.mainComment.data.comment.totalReplyCount = maxOf(0, item.commentComposite.mainComment.data.comment.totalReplyCount - 1)
                                item.commentComposite.replyComments.remove(deleteReply)
                            }
                        }
                    }
                }
            }

            // The hot header is checked before the recent header on purpose: [HotHeader,
            // RecentHeader] first drops HotHeader to leave [RecentHeader], which the next check
            // then empties.
            val index = list.indexOf(CommentPageItem.HotHeader)
            val nextItem = list.getOrNull(index + 1)
            // The index != -1 check comes first because with no hot header, getOrNull(0) would
            // read the first row.
            if (index != -1 && (nextItem == null || nextItem == CommentPageItem.RecentHeader)) {
                // 如果热门区域删除完后就只有最新区头或者没有最新区头，则删除热门区头
                list.remove(CommentPageItem.HotHeader)
            }

            val recentIndex = list.indexOf(CommentPageItem.RecentHeader)
            // A recent header in the last slot has no comments after it, so it is dropped. For
            // example, [HotHeader, C1, RecentHeader] becomes [HotHeader, C1].
            if (recentIndex != -1 && recentIndex >= list.lastIndex) {
                // 热门区删除完成后，最新评论区没有评论的情况下需要删除最新区头
                list.remove(CommentPageItem.RecentHeader)
            }

            list
        }
        submitListAt(commentList)
    }

}
