package live.kuaidian.tv.event

/**
 * @description About 评论移除
 */
data class CommentRemoveEvent(
    val commentUuid: String, val topCommentUuid: String? = null
)
