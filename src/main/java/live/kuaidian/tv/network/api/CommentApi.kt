/*
 * Wraps the discussion and comment endpoints of a collection as RxJava Single calls. Each public
 * method builds a request with ApiUrls.createRequest, putting the given uuid in the path, then
 * runs it through HttpExecutor.execute and maps the OkHttp Response in a private parser. Parsers
 * built on ResponseParser.parseData return the payload type itself. The delete calls use
 * parseResponse with Void and keep the ApiResponse envelope. No state is kept between calls, so
 * the methods can be called in any order.
 */
package live.kuaidian.tv.network.api

import io.reactivex.rxjava3.core.Single
import li.etc.skyhttpclient.HttpExecutor
import li.etc.skyhttpclient.c.FormParams
import live.kuaidian.tv.model.comment.CommentReplyResult
import live.kuaidian.tv.model.comment.NewCommentResult
import live.kuaidian.tv.model.discussion.DiscussionDetail
import live.kuaidian.tv.model.discussion.DiscussionResponse
import live.kuaidian.tv.model.media.ImageInfo
import live.kuaidian.tv.model.like.LikeState
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.request.JsonRequestParams
import live.kuaidian.tv.network.response.ApiResponse
import live.kuaidian.tv.network.response.ResponseParser
import okhttp3.Response

object CommentApi {

    /**
     * Optional fields are left out of the JSON body rather than sent empty. A null or empty role
     * uuid, a null or empty text and an empty image list are all skipped, so a call with only
     * images posts just the images key.
     */
    @JvmStatic
    fun createDiscussion(collectionUuid: String, collectionRoleUuid: String?, text: String?, images: List<ImageInfo>): Single<DiscussionResponse> {
        val builder = ApiUrls.createRequest("/v1/collections/$collectionUuid/discussions")
        val requestParams = JsonRequestParams()
        if (!collectionRoleUuid.isNullOrEmpty()) {
            requestParams["collection_role_uuid"] = collectionRoleUuid
        }
        if (!text.isNullOrEmpty()) {
            requestParams["text"] = text
        }
        if (images.isNotEmpty()) {
            requestParams["images"] = images
        }
        return HttpExecutor.execute(builder.postJson(requestParams.toJSONString()))
                .map { response: Response -> CommentApi.parseDiscussion(response) }
    }

    private fun parseDiscussion(response: Response): DiscussionResponse {
        return ResponseParser.parseData(response, DiscussionResponse::class.java)
    }

    /**
     * Sends a DELETE with no body, and the result carries only the ApiResponse envelope because
     * the payload type is Void.
     */
    @JvmStatic
    fun deleteDiscussion(discussUuid: String): Single<ApiResponse<Void>> {
        return HttpExecutor.execute(ApiUrls
                .createRequest("/v1/collections/discussions/$discussUuid")
                .deleteJson(null))
                .map { response: Response -> CommentApi.parseDeleteDiscussion(response) }
    }

    private fun parseDeleteDiscussion(response: Response): ApiResponse<Void> {
        return ResponseParser.parseResponse(response, Void::class.java)
    }

    @JvmStatic
    fun likeDiscussion(discussUuid: String?, liked: Boolean): Single<LikeState> {
        val builder = ApiUrls.createRequest("/v1/user/liked_c_discussions/$discussUuid")
        // The liked flag picks the verb: true sends DELETE and false sends PUT, both with no body,
        // to the same liked-discussions path. The reply is parsed as a LikeState.
        return HttpExecutor.execute(if (liked) builder.deleteJson(null) else builder.putJson(null))
                .map { response: Response -> CommentApi.parseDiscussionLike(response) }
    }

    private fun parseDiscussionLike(response: Response): LikeState {
        return ResponseParser.parseData(response, LikeState::class.java)
    }

    /**
     * The text is always sent. Images and reply_comment_uuid are added only when they are non-null
     * and non-empty, and the same discussion comments path is used whether or not a reply uuid is
     * given.
     */
    @JvmStatic
    fun createComment(
            discussUuid: String, text: String, images: List<ImageInfo>?, replyCommentUuid: String?
    ): Single<NewCommentResult> {
        val requestParams = JsonRequestParams()
        requestParams["text"] = text
        if (images != null && images.isNotEmpty()) {
            requestParams["images"] = images
        }
        if (replyCommentUuid != null && !replyCommentUuid.isEmpty()) {
            requestParams["reply_comment_uuid"] = replyCommentUuid
        }
        return HttpExecutor.execute(ApiUrls.createRequest("/v1/collections/discussions/$discussUuid/comments")
                .postJson(requestParams.toJSONString()))
                .map { response: Response -> CommentApi.parseComment(response) }
    }

    private fun parseComment(response: Response): NewCommentResult {
        return ResponseParser.parseData(response, NewCommentResult::class.java)
    }

    /**
     * Same pattern as deleteDiscussion, a DELETE with no body on the comment path, keeping only
     * the ApiResponse envelope.
     */
    @JvmStatic
    fun deleteComment(commentUuid: String): Single<ApiResponse<Void>> {
        return HttpExecutor.execute(ApiUrls
                .createRequest("/v1/collections/discussions/comments/$commentUuid")
                .deleteJson(null))
                .map { response: Response -> CommentApi.parseDeleteComment(response) }
    }

    private fun parseDeleteComment(response: Response): ApiResponse<Void> {
        return ResponseParser.parseResponse(response, Void::class.java)
    }

    @JvmStatic
    fun likeComment(commentUuid: String, liked: Boolean): Single<LikeState> {
        val builder = ApiUrls.createRequest("/v1/user/liked_c_discussion_comments/$commentUuid")
        // For comments, liked true sends PUT and false sends DELETE to the liked-comments path.
        return HttpExecutor.execute(if (liked) builder.putJson(null) else builder.deleteJson(null))
                .map { response: Response -> CommentApi.parseCommentLike(response) }
    }

    private fun parseCommentLike(response: Response): LikeState {
        return ResponseParser.parseData(response, LikeState::class.java)
    }

    /**
     * Loads one page of a discussion's comments. A null or empty cursor adds no query parameter;
     * any other cursor is sent as cursor.
     */
    @JvmStatic
    fun getComments(discussion: String, cursor: String?): Single<DiscussionDetail> {
        val params = FormParams()
        if (!cursor.isNullOrEmpty()) {
            params.addParam("cursor", cursor)
        }
        val builder = ApiUrls.createRequest("/v1/collections/discussions/$discussion/comments")
        // The params are assigned before builder.get() so that the cursor is part of the request
        // it returns.
        builder.params = params
        return HttpExecutor.execute(builder.get())
                .map { response: Response -> CommentApi.parseCommentPage(response) }
    }

    private fun parseCommentPage(response: Response): DiscussionDetail {
        return ResponseParser.parseData(response, DiscussionDetail::class.java)
    }

    /**
     * Same paging pattern as getComments, but for the replies under a single comment, parsed as
     * CommentReplyResult.
     */
    @JvmStatic
    fun getReplies(commentUuid: String, cursor: String?): Single<CommentReplyResult> {
        val params = FormParams()
        if (!cursor.isNullOrEmpty()) {
            params.addParam("cursor", cursor)
        }
        val builder = ApiUrls.createRequest("/v1/collections/discussions/comments/$commentUuid/reply_comments")
        builder.params = params
        return HttpExecutor.execute(builder.get())
                .map { response: Response -> CommentApi.parseReplyPage(response) }
    }

    private fun parseReplyPage(response: Response): CommentReplyResult {
        return ResponseParser.parseData(response, CommentReplyResult::class.java)
    }
}
