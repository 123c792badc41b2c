/*
 * Loads pages of replies under one comment, and sends like and delete calls to the comment API for
 * the "discuss" type or to the story API otherwise. The constructor reads the type and both uuids
 * from a Bundle built by createArgs. Each page passes through mapResponse, which records the
 * parent thread in mainComposite and assembles the listed reply ids into CommentThreads.
 */
package live.kuaidian.tv.ui.comment.replypage

import android.os.Bundle
import io.reactivex.rxjava3.core.Single
import li.etc.paging.async.PageResult
import live.kuaidian.tv.model.ModelAssembler
import live.kuaidian.tv.model.toUserMap
import live.kuaidian.tv.model.like.LikeState
import live.kuaidian.tv.network.response.ApiResponse
import live.kuaidian.tv.model.comment.CommentReplyResult
import live.kuaidian.tv.model.comment.thread.CommentThread
import live.kuaidian.tv.network.api.CommentApi
import live.kuaidian.tv.network.api.StoryApi
import java.util.Collections
import java.util.HashSet

class ReplyPageLoader(bundle: Bundle) {
    /**
     * Ids in this set are removed from every loaded page; the synchronized wrapper makes each
     * single add or contains call atomic.
     */
    val addCommentSet: MutableSet<String> =
        Collections.synchronizedSet(HashSet<String>(40))
    /**
     * Null until the first page is mapped, then replaced by the parent thread on every page.
     */
    var mainComposite: CommentThread? = null

    /**
     * Defaults to "story" when the key is absent; both uuids default to an empty string.
     */
    val commentType: String = bundle.getString(ReplyPageArgs.BUNDLE_TYPE) ?: "story"
    val targetUuid: String = bundle.getString(ReplyPageArgs.BUNDLE_UUID) ?: ""
    val commentUuid: String = bundle.getString(ReplyPageArgs.BUNDLE_COMMENT_UUID) ?: ""

    fun loadComments(cursor: String?): Single<PageResult<List<CommentThread>>> {
        return (if (commentType == "discuss") {
                CommentApi.getReplies(
                        commentUuid = commentUuid,
                        cursor = cursor
                )
            } else if(commentType == "story") {
                StoryApi.fetchComment(
                        storyUuid = targetUuid,
                        commentUuid = commentUuid,
                        cursor = cursor
                )
            } else {
                // Any type other than "discuss" or "story" yields a failing Single and sends no
                // request.
                Single.error(IllegalArgumentException("illegal commentType $commentType"))
            }).map { mapResponse(it) }
    }

    private fun mapResponse(response: CommentReplyResult): PageResult<List<CommentThread>> {
        val users = response.users.toUserMap()
        val commentMap = response.comments.associateBy { it.uuid }
        // requireNotNull throws inside map when the current comment can't be assembled, so the
        // returned Single fails.
        mainComposite = requireNotNull(ModelAssembler.buildCommentDetail(response.currentCommentUuid, users, commentMap))
        val list = response.page.list
        // For a page of five ids where one is in addCommentSet, at most four threads come back,
        // because ids ModelAssembler can't build are also dropped.
        val mappedList = list.asSequence()
                .filterNot { addCommentSet.contains(it) }
                .mapNotNull { ModelAssembler.buildCommentDetail(it, users, commentMap) }
                .toMutableList()
        return PageResult(
                mappedList,
                response.page.cursor,
                response.page.hasMore
        )
    }

    /**
     * Likes or unlikes a comment of this page through the endpoint of its type.
     */
    fun setCommentLikeState(commentUuid: String, liked: Boolean): Single<LikeState> {
        // Unlike loadComments, an unknown type falls through to the story endpoint here and in
        // deleteComment.
        return if (commentType == "discuss") {
            CommentApi.likeComment(commentUuid, liked)
        } else {
            StoryApi.setCommentLike(targetUuid, commentUuid, liked)
        }
    }

    fun deleteComment(commentUuid: String): Single<ApiResponse<Void>> {
        return if (commentType == "discuss") {
            CommentApi.deleteComment(commentUuid)
        } else {
            StoryApi.deleteComment(targetUuid, commentUuid)
        }
    }

    companion object ReplyPageArgs {

        const val BUNDLE_TYPE = "bundle_type"
        const val BUNDLE_UUID = "bundle_uuid"
        const val BUNDLE_COMMENT_UUID = "bundle_comment_uuid"

        /**
         * Writes the same keys the constructor reads; commentType must be "discuss" or "story" for
         * loadComments to succeed.
         */
        fun createArgs(targetUuid: String, commentUuid: String, commentType: String) = Bundle().apply {
            putString(BUNDLE_UUID, targetUuid)
            putString(BUNDLE_COMMENT_UUID, commentUuid)
            putString(BUNDLE_TYPE, commentType)
        }
    }
}
