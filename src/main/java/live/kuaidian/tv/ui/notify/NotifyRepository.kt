/*
 * Turns one page of a notify payload into display rows. processData indexes every list in the
 * payload by uuid, then walks the page's uuid list and builds each row from those local lookups
 * only. Subclasses implement loadNotifyPage to fetch a payload for a cursor and pass it here. The
 * result keeps the page's cursor and hasMore unchanged, so paging continues even when rows are
 * dropped.
 */
package live.kuaidian.tv.ui.notify

import io.reactivex.rxjava3.core.Single
import li.etc.paging.async.PageResult
import live.kuaidian.tv.model.ModelAssembler
import live.kuaidian.tv.model.notification.NotifyEvent
import live.kuaidian.tv.model.notify.Notification
import live.kuaidian.tv.model.notify.NotifyPayload
import live.kuaidian.tv.model.toUserMap

/**
 * One notify box (comment or system): a page of the payload becomes rows of [NotifyEvent], in the
 * order of its uuid page. A row whose sender is missing is dropped; a row whose comment or
 * discussion cannot be found, and any type without a row of its own, shows as unavailable.
 */
abstract class NotifyRepository {

    abstract fun loadNotifyPage(cursor: String?): Single<PageResult<List<NotifyEvent>>>

    /**
     * The maps are built once per page. With associateBy, a duplicate uuid keeps the last entry.
     */
    protected fun processData(payload: NotifyPayload): PageResult<List<NotifyEvent>> {
        val users = payload.users.toUserMap()
        val notifies = payload.notifies.associateBy { it.uuid }
        val collections = payload.collections.associateBy { it.uuid }
        val stories = payload.stories.associateBy { it.uuid }
        val discussions = payload.discussions.associateBy { it.uuid }
        val roles = payload.collectionRoles.associateBy { it.uuid }
        val storyComments = payload.storyComments.associateBy { it.uuid }
        val discussionComments = payload.discussionComments.associateBy { it.uuid }

        // Follows story to collection uuid to collection name. Any missing link gives null.
        fun storyCollectionName(storyUuid: String?) =
            stories[storyUuid]?.collectionUuid?.let { collections[it]?.name }

        // A null uuid gives null without calling the assembler.
        fun discuss(discussUuid: String?) =
            discussUuid?.let { ModelAssembler.buildDiscussDetail(it, discussions, users, roles) }

        fun toEvent(notify: Notification): NotifyEvent? {
            // Checked first, so a missing sender drops the row even when the notification is
            // unavailable.
            val fromUser = users[notify.fromUserUuid] ?: return null
            // Availability is checked before the type, so an unavailable follow or system row is
            // still shown as unavailable.
            if (!notify.isAvailable) return NotifyEvent.NotifyUnavailable(notify, fromUser)
            if (notify.type == "user_followed") return NotifyEvent.NotifyFollow(notify, fromUser)
            // A system message has no target: the liked row shows its sender and a tap opens its action.
            if (notify.type == "system") return NotifyEvent.NotifyLiked(notify, fromUser)
            // Every type after this point needs a target. Without one, the row is unavailable.
            val target = notify.targetUuid ?: return NotifyEvent.NotifyUnavailable(notify, fromUser)
            return when (notify.type) {
                "story_comment_new" -> {
                    // A story comment targets a story, so the collection name is found through
                    // storyCollectionName.
                    val comment = ModelAssembler.buildCommentDetail(target, users, storyComments)
                        ?: return NotifyEvent.NotifyUnavailable(notify, fromUser)
                    NotifyEvent.NotifyComment(notify, fromUser, comment).apply {
                        collectionName = storyCollectionName(comment.data.comment.targetUuid)
                    }
                }

                "collection_discussion_comment_new" -> {
                    val comment = ModelAssembler.buildCommentDetail(target, users, discussionComments)
                        ?: return NotifyEvent.NotifyUnavailable(notify, fromUser)
                    NotifyEvent.NotifyComment(notify, fromUser, comment).apply {
                        // For discussion comments, the name is found by going from the comment to
                        // its discussion, then to the collection uuid, then to the collection.
                        discussComposite = discuss(comment.data.comment.targetUuid)
                        collectionName = discussComposite?.collection?.collectionUuid?.let { collections[it]?.name }
                    }
                }

                "story_comment_liked" -> NotifyEvent.NotifyLiked(notify, fromUser).apply {
                    // A liked row is kept even when its comment is not found. The composite and
                    // the name are then null, instead of the row becoming unavailable.
                    commentComposite = ModelAssembler.buildCommentDetail(target, users, storyComments)
                    collectionName = storyCollectionName(commentComposite?.data?.comment?.targetUuid)
                }

                "collection_discussion_comment_liked" -> NotifyEvent.NotifyLiked(notify, fromUser).apply {
                    commentComposite = ModelAssembler.buildCommentDetail(target, users, discussionComments)
                    discussComposite = discuss(commentComposite?.data?.comment?.targetUuid)
                    collectionName = discussComposite?.collection?.collectionUuid?.let { collections[it]?.name }
                }

                "collection_discussion_liked" -> NotifyEvent.NotifyLiked(notify, fromUser).apply {
                    discussComposite = discuss(target)
                    collectionName = discussComposite?.collection?.collectionUuid?.let { collections[it]?.name }
                }

                else -> NotifyEvent.NotifyUnavailable(notify, fromUser)
            }
        }

        // Page uuids with no notification in the payload are skipped, and so are rows that toEvent
        // drops. For example, a page of 3 uuids with one missing sender yields 2 rows.
        val list = payload.page.list.mapNotNull { uuid -> notifies[uuid]?.let(::toEvent) }
        return PageResult(list, payload.page.cursor, payload.page.hasMore)
    }
}
