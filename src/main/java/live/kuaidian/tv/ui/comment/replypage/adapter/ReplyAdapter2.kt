/*
 * Shows the replies of a comment thread as a paged list, binding each CommentThread into a
 * ReplyViewHolder2 and sending taps on rows, avatars, names, likes and photos to one
 * ClickListeners set by the host. A full bind fills every view. A bind with payload 1, sent by
 * updateLike after it edits like fields on a worker, refreshes only the like views. addComment and
 * updateLike run as tasks launched through the base adapter, and addComment scrolls the
 * RecyclerView that is kept between attach and detach.
 */
package live.kuaidian.tv.ui.comment.replypage.adapter

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

import li.etc.skycommons.date.formatRelative
import li.etc.widget.largedraweeview.DraweeImage

import live.kuaidian.tv.binding.ReplyCommentReplyPageBinding
import live.kuaidian.tv.model.comment.thread.CommentThread
import live.kuaidian.tv.model.like.LikeState
import live.kuaidian.tv.view.recyclerview.adapter.CoroutineTrackedPagerAdapter

import java.util.ArrayList
import java.util.Date

class ReplyAdapter2 : CoroutineTrackedPagerAdapter<CommentThread, RecyclerView.ViewHolder>() {

    private var recyclerView: RecyclerView? = null
    private val concatConfig: ConcatAdapter.Config = ConcatAdapter.Config.DEFAULT
    private var clickListeners: ClickListeners? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ReplyViewHolder2
        // The listener set is copied into the holder on each bind, so a later setClickListeners
        // call reaches existing rows only when they are bound again.
        viewHolder.clickListeners = clickListeners
        val item = getItem(position) as CommentThread
        viewHolder.bindUser(item.data.user)
        val comment = item.data.comment
        viewHolder.viewBinding.timeView.text = Date(comment.createTime).formatRelative(true)
        val reply = item.reply
        // The reply target is shown only when the thread carries a reply and needShowReply agrees.
        // Otherwise the plain text is shown, and the view is hidden when that text is null or
        // empty.
        if (reply != null && item.needShowReply()) {
            viewHolder.viewBinding.commentView.visibility = View.VISIBLE
            viewHolder.viewBinding.commentView.text = SpannedString(SpannableStringBuilder().apply {
                append("回复 ")
                // start is taken after the prefix, so the span covers only the name and the
                // full-width colon: for a name "Ann", start is 3 and the span runs from 3 to 7.
                val start: Int = length
                append("${reply.user.name}：")
                setSpan(
                    ReplyViewHolder2.UserNameSpan(clickListeners?.userClick, reply.user.uuid),
                    start,
                    length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // The span's exclusive end keeps this appended text out of the clickable name.
                append(item.data.comment.text)
            })
        } else {
            viewHolder.viewBinding.commentView.apply {
                if (item.data.comment.text.isNullOrEmpty()) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    text = item.data.comment.text
                }
            }
        }
        viewHolder.bindImages(item.data.comment.images)
        // animate is false on full binds, so a recycled row does not replay the like animation.
        viewHolder.bindComment(item.data.comment, animate = false)
        viewHolder.itemView.setOnClickListener { dispatchItemClick(item, it) }
        viewHolder.itemView.setOnLongClickListener { dispatchItemLongClick(item, it) }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val viewHolder = holder as ReplyViewHolder2
        if (payloads.isEmpty()) {
            super.onBindViewHolder(viewHolder, position, payloads)
        } else if (payloads[0] == 1) {
            // payload 1: only the like state changed
            val comment = (getItem(position) as CommentThread).data.comment
            viewHolder.bindComment(comment, animate = true)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewBinding = ReplyCommentReplyPageBinding.inflate(LayoutInflater.from(parent.context), parent)
        return ReplyViewHolder2(viewBinding)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The view is held only while attached so that addComment can scroll it. It is cleared on
        // detach, and the scroll is then skipped through the null check.
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override val concatAdapterConfig: ConcatAdapter.Config
        get() = concatConfig

    fun getClickListeners(): ClickListeners? = clickListeners

    fun setClickListeners(clickListeners: ClickListeners?) {
        this.clickListeners = clickListeners
    }

    private fun dispatchItemClick(item: CommentThread, view: View) {
        val listener = getClickListeners()
        listener?.itemClick?.invoke(item)
    }

    private fun dispatchItemLongClick(item: CommentThread, view: View): Boolean {
        val listener = getClickListeners()
        listener?.itemLongClick?.invoke(item)
        // Returning true consumes the long press, so the view does not also treat it as a click.
        return true
    }

    fun addComment(comment: CommentThread): Job = launchTask {
        asyncPageDiffer.insert(comment)
        // This runs after insert returns within the same task, so itemCount already includes the
        // new comment.
        recyclerView?.scrollToPosition(itemCount)
    }

    fun updateLike(commentUuid: String, likeBean: LikeState): Job = launchTask {
        // The scan and the writes to the like fields run on workerDispatcher. Only the set of
        // changed positions comes back here for notification.
        val needUpdates = withContext(workerDispatcher) {
            val indices = mutableListOf<Int>()
            var index = 0
            // Every item whose commentUuid matches is changed in place and its index is recorded,
            // so all copies of one comment update: matches at 0 and 2 give {0, 2}.
            currentListCopy.forEach { item ->
                if (item.data.commentUuid == commentUuid) {
                    item.data.comment.isLiked = likeBean.liked
                    item.data.comment.likeCount = likeBean.likeCount
                    indices.add(index)
                }
                index++
            }
            indices.toSet()
        }
        if (needUpdates.isNotEmpty()) {
            // Payload 1 routes these rows to the like-only bind, which animates when the new state
            // is liked.
            notifyPositionsChanged(needUpdates, 1)
        }
    }

    interface ClickListeners {
        /**
         * The three nullable callbacks are skipped when absent, while itemClick and itemLongClick
         * are non-null and must be provided.
         */
        val likeClick: ((commentUuid: String, liked: Boolean) -> Unit)?
        val userClick: ((userUuid: String) -> Unit)?
        val photoClick: ((items: ArrayList<DraweeImage>, position: Int) -> Unit)?
        val itemClick: (comment: CommentThread) -> Unit
        val itemLongClick: (comment: CommentThread) -> Unit
    }
}
