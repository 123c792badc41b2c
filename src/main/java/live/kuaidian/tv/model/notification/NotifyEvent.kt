package live.kuaidian.tv.model.notification

import live.kuaidian.tv.model.comment.thread.CommentThread
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.model.collection.CollectionMember
import live.kuaidian.tv.model.notify.Notification

/**
 * Exhaustive `when` over this sealed class covers four data variants plus NotifyNone, which stands
 * for "no notification" instead of a null value.
 */
sealed class NotifyEvent {
    /**
     * 不可用的通知消息
     */
    data class NotifyUnavailable(val notify: Notification, val fromUser: UserProfile): NotifyEvent()

    /**
     * 评论通知消息
     * @param notify 通知消息
     * @param fromUser 评论者
     * @param commentComposite 评论复合对象
     */
    data class NotifyComment(val notify: Notification, val fromUser: UserProfile, val commentComposite: CommentThread): NotifyEvent() {
        /**
         * Declared outside the constructor, so these properties are excluded from equals,
         * hashCode, copy and toString, and copy() resets them to null.
         */
        var collectionName: String? = null
        var discussComposite: CollectionMember? = null
    }

    /**
     * 点赞通知消息
     * @param notify 通知消息
     * @param fromUser 点赞者
     * @property commentComposite 评论复合对象
     * @property discussComposite 评论的 paragraph 复合对象
     */
    data class NotifyLiked(val notify: Notification, val fromUser: UserProfile): NotifyEvent() {
        /**
         * Like NotifyComment's extras, these body properties start null, are filled after
         * construction, and are ignored by equality and copy().
         */
        var collectionName: String? = null
        var commentComposite: CommentThread? = null
        var discussComposite: CollectionMember? = null
    }

    /**
     * 新关注通知消息
     * @param notify 通知消息
     * @param fromUser 关注者
     */
    data class NotifyFollow(val notify: Notification, val fromUser: UserProfile): NotifyEvent()

    // 空通知
    object NotifyNone: NotifyEvent()
}
