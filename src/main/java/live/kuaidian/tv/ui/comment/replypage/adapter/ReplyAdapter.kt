/*
 * Lists reply-page comment threads, building ReplyViewHolder rows and passing them the shared
 * clickListeners and row taps. updateLikeState edits the first thread's comment in place and
 * requests a payload-1 rebind, which the payload overload answers with an animated bindLikeState
 * only.
 */
package live.kuaidian.tv.ui.comment.replypage.adapter

import android.view.View
import android.view.ViewGroup
import java.util.Collections
import li.etc.paging.common.AsyncListAdapter
import live.kuaidian.tv.model.comment.Comment
import live.kuaidian.tv.model.comment.thread.CommentThread
import live.kuaidian.tv.model.like.LikeState

class ReplyAdapter : AsyncListAdapter<CommentThread, ReplyViewHolder>() {

    var clickListeners: ReplyAdapter2.ClickListeners? = null

    override fun onBindViewHolder(holder: ReplyViewHolder, position: Int) {
        holder.clickListeners = clickListeners

        val item = getItem(position)
        holder.bind(item)
        holder.itemView.setOnClickListener { onItemClick(item, it) }
        holder.itemView.setOnLongClickListener { onItemLongClick(item, it) }
    }

    override fun onBindViewHolder(holder: ReplyViewHolder, position: Int, payloads: MutableList<Any>) {
        // Without payloads the base class falls through to the full bind above; any payload other
        // than 1 leaves the row untouched.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }

        if (payloads[0] == 1) {
            holder.bindLikeState(getItem(position), true)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReplyViewHolder {
        return ReplyViewHolder.create(parent)
    }

    fun updateLikeState(newLike: LikeState): Comment? {
        // Only the first item is updated; an empty list returns null and nothing is rebound.
        val comment = currentList.firstOrNull()?.data?.comment ?: return null
        comment.isLiked = newLike.liked
        comment.likeCount = newLike.likeCount

        // rebind only the like state of the first item, with animation
        launchTask { notifyPositionsChanged(Collections.singleton(0), 1) }

        return comment
    }

    private fun onItemClick(comment: CommentThread, view: View) {
        clickListeners?.itemClick?.invoke(comment)
    }

    private fun onItemLongClick(comment: CommentThread, view: View): Boolean {
        clickListeners?.itemLongClick?.invoke(comment)
        // Returning true consumes the long press, so the row's click listener does not also fire.
        return true
    }
}
