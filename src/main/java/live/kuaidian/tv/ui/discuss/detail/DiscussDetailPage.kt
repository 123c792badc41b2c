/*
 * Holds the state of one discussion's detail screen and turns each comments response into a page
 * for the comment list. A Bundle from createArguments supplies the uuid, a type flag and an
 * optional serialized CollectionMember. toPage then builds or keeps that member, pairs it with its
 * collection as the header model, and may switch discussUuid to it. The companion passes a top
 * comment uuid through a static field that openTopCommentUuid reads once and clears.
 */
package live.kuaidian.tv.ui.discuss.detail

import android.os.Bundle

import com.alibaba.fastjson.JSON

import io.reactivex.rxjava3.core.Single

import li.etc.paging.async.PageResult

import live.kuaidian.tv.model.ModelAssembler
import live.kuaidian.tv.model.collection4.Collection2
import live.kuaidian.tv.model.collection.CollectionMember
import live.kuaidian.tv.model.discussion.DiscussionDetail
import live.kuaidian.tv.model.like.LikeState
import live.kuaidian.tv.network.api.CommentApi
import live.kuaidian.tv.network.response.ApiResponse
import live.kuaidian.tv.ui.comment.toppage.CommentPageCache
import live.kuaidian.tv.ui.comment.toppage.CommentPageItem

class DiscussDetailPage(
    bundle: Bundle
) : CommentPageCache<DiscussionDetail>() {
    private val discussTypeFlag: Boolean = bundle.getBoolean("bundle_type", false)
    /**
     * A missing bundle_uuid makes construction throw. toPage may replace this value, so later
     * loadComments calls use the replaced uuid.
     */
    var discussUuid: String = bundle.getString("bundle_uuid") ?: throw IllegalArgumentException("illegal discussUuid")
    var discussComposite: CollectionMember? = null
        private set
    var discussHeaderModel: DiscussHeaderModel? = null

    /**
     * Read-once: the getter returns the pending value and nulls the static field, so a second read
     * gives null until createArguments sets it again.
     */
    val openTopCommentUuid: String?
        get() {
            return OPEN_TOP_COMMENT_UUID.apply {
                OPEN_TOP_COMMENT_UUID = null
            }
        }

    /**
     * Restores the member written by createArguments; toPage builds it whenever it is still null.
     */
    init {
        try {
            discussComposite = JSON
                    .parseObject(bundle.getString("bundle_json") ?: "", CollectionMember::class.java)
        } catch (e: Exception) {
            // a malformed payload leaves discussComposite unset
        }
    }

    /**
     * Fetches one page for discussUuid at cursor, with null meaning the first page. The result
     * goes through toPage, which also refreshes the header state.
     */
    fun loadComments(cursor: String?): Single<PageResult<List<CommentPageItem>>> {
        return CommentApi.getComments(discussUuid, cursor)
                .map { discussDetail ->
                    return@map toPage(discussDetail, cursor)
                }
    }

    override fun toPage(
            response: DiscussionDetail,
            cursor: String?
    ): PageResult<List<CommentPageItem>> {
        val page = super.toPage(response, cursor)
        val response1 = response
        val discussions = response1.discussions
        val discussMap = discussions.associateBy {
            it.uuid
        }
        val roles = response1.roles
        val roleMap = roles.associateBy {
            it.uuid
        }
        // On every first page the member is rebuilt, so a refresh replaces the copy from the
        // bundle; on later pages it is built only if still missing. If the current discussion is
        // absent from the response, the page is returned with the header left as it was.
        if (cursor == null || discussComposite == null) {
            val currentDiscussion = discussMap[response1.currentDiscussionUuid]
                    ?: return page
            discussComposite = ModelAssembler.buildDiscussDetail(
                    currentDiscussion.uuid, discussMap,
                    users, roleMap
            )
        }
        // The header is set only when the member's collectionUuid is found in collections;
        // otherwise discussHeaderModel keeps its old value.
        discussComposite?.also { discussComposite ->
            collections[discussComposite.collection.collectionUuid]?.also { collection ->
                discussHeaderModel = DiscussHeaderModel(discussComposite, collection)
                discussUuid = discussComposite.collection.uuid
            }
        }
        return page
    }

    /**
     * Writes the like state a like request returned into the held discussion.
     */
    fun updateDiscussLike(likeState: LikeState) {
        // The header model holds the member object it was built from, so the new like state
        // appears on the next header bind.
        discussComposite?.collection?.let {
            it.isLiked = likeState.liked
            it.likeCount = likeState.likeCount
        }
    }

    /**
     * As a data class, models compare by their two fields, which lets the adapter's setter skip
     * equal ones.
     */
    data class DiscussHeaderModel(
            val discussComposite: CollectionMember,
            val collection: Collection2
    )

    companion object {
        /**
         * 不能直接读取[OPEN_TOP_COMMENT_UUID]字段的值，因为它只用于做传递，接触后即需要被清空
         */
        var OPEN_TOP_COMMENT_UUID: String? = null

        fun deleteComment(
                commentUuid: String
        ): Single<ApiResponse<Void>> {
            return CommentApi.deleteComment(commentUuid)
        }

        fun loadCommentDetail(
                commentUuid: String,
                shouldLike: Boolean
        ): Single<LikeState> {
            return CommentApi.likeComment(commentUuid, shouldLike)
        }

        fun createArguments(
                discussUuid: String,
                composite: CollectionMember?,
                type: Boolean = false,
                openTopCommentUuid: String? = null
        ): Bundle {
            return Bundle().also { bundle ->
                bundle.putString("bundle_uuid", discussUuid)
                bundle.putBoolean("bundle_type", type)
                composite?.also {
                    bundle.putString("bundle_json", JSON.toJSONString(it))
                }
                // This is assigned even when null, so building arguments clears any earlier
                // pending uuid. It lives in a static field, not the Bundle, so it does not survive
                // process recreation.
                OPEN_TOP_COMMENT_UUID = openTopCommentUuid
            }
        }
    }
}
