package live.kuaidian.tv.event

import live.kuaidian.tv.model.like.LikeState

/**
 * @description About 评论赞
 */
data class CommentLikeEvent(
    val commentUuid: String,
    val likeState: LikeState
)
