/*
 * ViewModel holding three TriggerEvent channels that carry comment additions, removals and like
 * changes to observers sharing this instance.
 */
package live.kuaidian.tv.event

import androidx.lifecycle.ViewModel
import live.kuaidian.tv.model.comment.thread.CommentThread
import live.kuaidian.tv.tools.lifecycle.TriggerEvent

/**
 * @description About 评论事件
 */
class CommentEventViewModel : ViewModel() {

    val addCommentEvent = TriggerEvent<CommentThread>()

    val removeCommentEvent = TriggerEvent<CommentRemoveEvent>()

    val likeCommentEvent = TriggerEvent<CommentLikeEvent>()
}
