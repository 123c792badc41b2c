/*
 * Rows of the comment list: two section headers, plus a comment row wrapping one reply group.
 */
package live.kuaidian.tv.ui.comment.toppage

import live.kuaidian.tv.model.comment.thread.CommentReplyGroup

sealed class CommentPageItem {

    object HotHeader : CommentPageItem()
    object RecentHeader : CommentPageItem()
    data class Comment(val commentComposite: CommentReplyGroup) : CommentPageItem()

}
