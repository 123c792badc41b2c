/*
 * Joins flat uuid-keyed maps into nested view models. These are a collection with its first
 * author, a story with its collection, a leaderboard page, danmaku, a comment with the comment it
 * replies to, a discussion, and a comment reply group. When a required entry is missing, the
 * builders return null, and the list builders drop such entries through mapNotNull instead of
 * failing. The story and leaderboard builders reuse buildCollectionDetail.
 * buildCommentCompositeDetail takes CommentThread values, such as those buildCommentDetail
 * produces.
 */
package live.kuaidian.tv.model

import live.kuaidian.tv.model.collection4.Collection2
import live.kuaidian.tv.model.collection4.CollectionTopic
import live.kuaidian.tv.model.collection4.LeaderBoardItem
import live.kuaidian.tv.model.collection.CollectionMember
import live.kuaidian.tv.model.collection.CollectionPage
import live.kuaidian.tv.model.collection.CollectionStaffEntry
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.model.collection.staff.StaffMember
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.model.comment.Comment
import live.kuaidian.tv.model.comment.CommentReplyPageHolder
import live.kuaidian.tv.model.comment.thread.CommentReplyGroup
import live.kuaidian.tv.model.comment.thread.CommentThread
import live.kuaidian.tv.model.comment.thread.CommentWithUser
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.model.danmaku.DanmakuInfo
import live.kuaidian.tv.model.danmaku.display.DanmakuDisplay
import live.kuaidian.tv.model.discussion.Discussion
import live.kuaidian.tv.model.story.StoryItem
import live.kuaidian.tv.model.story.entry.StoryEntry

object ModelAssembler {
    @JvmStatic
    fun buildCollectionDetail(
        collectionUuid: String,
        collectionMap: Map<String, Collection2>,
        userMap: Map<String, UserProfile>
    ): CollectionWriter? {
        val collection = collectionMap[collectionUuid] ?: return null
        // Only the first author uuid is used. An empty authorUuids list yields null, and so does
        // an author missing from userMap.
        val authorUuid = collection.authorUuids.getOrNull(0) ?: return null
        val user = userMap[authorUuid] ?: return null
        return CollectionWriter(collection, user)
    }

    @JvmStatic
    fun buildStaffDetail(
        roleTitle: String,
        staff: StaffMember,
        userMap: Map<String, UserProfile>
    ): CollectionStaffEntry? {
        // A staff member whose user is absent from userMap yields null, and roleTitle is passed
        // through unchanged.
        val user = userMap[staff.userUuid] ?: return null
        return CollectionStaffEntry(roleTitle, staff, user)
    }

    @JvmStatic
    fun buildStoryDetail(
        storyUuid: String,
        storyMap: Map<String, StoryItem>,
        collectionMap: Map<String, Collection2>,
        userMap: Map<String, UserProfile>
    ): StoryEntry? {
        val story = storyMap[storyUuid] ?: return null
        val collectionUuid = story.collectionUuid
        // A story whose collection or collection author cannot be resolved yields null, not a
        // story without a collection.
        val collectionWriter = buildCollectionDetail(collectionUuid, collectionMap, userMap)
            ?: return null
        return StoryEntry(story, collectionWriter)
    }

    @JvmStatic
    fun buildLeaderBoardDetail(
        leaderBoardUuid: String,
        leaderBoardMap: Map<String, CollectionTopic>,
        leaderBoardItemMap: Map<String, LeaderBoardItem>,
        collectionMap: Map<String, Collection2>,
        userMap: Map<String, UserProfile>
    ): CollectionPage? {
        val topic = leaderBoardMap[leaderBoardUuid] ?: return null
        // The topic and its item page must both be stored under the same uuid. Example: a page
        // listing three collection uuids, one of them missing from collectionMap, gives a
        // CollectionPage with two writers in page order.
        val leaderBoardItem = leaderBoardItemMap[leaderBoardUuid] ?: return null
        val list = leaderBoardItem.page.list
        val collectionWriterList = list
            .mapNotNull { buildCollectionDetail(it, collectionMap, userMap) }
        return CollectionPage(topic, collectionWriterList)
    }

    @JvmStatic
    fun buildDanmakuDetail(
        danmakuUuid: String,
        danmakuMap: Map<String, DanmakuInfo>,
        collectionRoleMap: Map<String, CollectionRole>,
        userUuid: String?
    ): DanmakuDisplay? {
        val info = danmakuMap[danmakuUuid] ?: return null
        val roleUuid = info.collectionRoleUuid
        // A null or unknown role uuid leaves role null, and the danmaku is still returned.
        val role = roleUuid?.let { collectionRoleMap[it] }
        // The last flag is true when the danmaku's userUuid equals the given userUuid. With a null
        // userUuid, it is true only if the danmaku's userUuid is also null.
        return DanmakuDisplay(info, role, info.userUuid == userUuid)
    }

    @JvmStatic
    fun buildCommentDetail(
        commentUuid: String,
        userMap: Map<String, UserProfile>,
        commentMap: Map<String, Comment>
    ): CommentThread? {
        val comment = commentMap[commentUuid] ?: return null
        val user = userMap[comment.authorUuid] ?: return null
        val commentWithUser = CommentWithUser(comment, user)

        // The replied-to comment is optional. If it or its author is absent, the thread is still
        // built, with a null reply.
        var replyWithUser: CommentWithUser? = null
        val replyCommentUuid = comment.replyCommentUuid
        if (replyCommentUuid != null) {
            val replyComment = commentMap[replyCommentUuid]
            if (replyComment != null) {
                val replyUser = userMap[replyComment.authorUuid]
                if (replyUser != null) {
                    replyWithUser = CommentWithUser(replyComment, replyUser)
                }
            }
        }
        return CommentThread(commentWithUser, replyWithUser)
    }

    @JvmStatic
    fun buildDiscussDetail(
        discussUuid: String,
        discussMap: Map<String, Discussion>,
        userMap: Map<String, UserProfile>,
        roleMap: Map<String, CollectionRole>?
    ): CollectionMember? {
        val discussion = discussMap[discussUuid] ?: return null
        val user = userMap[discussion.authorUuid] ?: return null
        // roleMap may be null or may lack roleUuid; in both cases role is null and the member is
        // still built.
        val role = roleMap?.get(discussion.roleUuid)
        return CollectionMember(discussion, user, role)
    }

    @JvmStatic
    fun buildCommentCompositeDetail(
        commentUuid: String,
        commentCompositeMap: Map<String, CommentThread>,
        map: Map<String, CommentReplyPageHolder>?
    ): CommentReplyGroup? {
        val commentThread = commentCompositeMap[commentUuid] ?: return null
        val commentReplyGroup = CommentReplyGroup(commentThread)
        // With no reply page for this comment, the group holds only the thread itself.
        if (
            map != null && map.isNotEmpty()) {
            val topReplyCommentInfo = map[commentUuid]
            if (topReplyCommentInfo != null) {
                val replyUuidList = topReplyCommentInfo.page.list
                // Reply uuids are looked up in the same thread map, and unknown ones are skipped
                // while page order is kept. Example: for replies a, b and c with b missing, only a
                // and c are added.
                val commentCompositeList = replyUuidList
                    .mapNotNull { commentCompositeMap[it] }
                commentReplyGroup.addComments(commentCompositeList)
            }
        }
        return commentReplyGroup
    }
}
