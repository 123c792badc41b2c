/*
 * Wraps the story endpoints: each public function builds a request under /v1/story/<storyUuid>
 * with ApiUrls.createRequest, runs it through HttpExecutor.execute, and maps the Response through
 * its own private parse function into an RxJava Single. The object holds no state, so calls are
 * independent and may run in any order. Most parsers read the typed data payload with
 * ResponseParser.parseData, while endpoints without a data model keep the whole ApiResponse via
 * parseResponse with Void. JSON bodies are built with JsonRequestParams, and parameters for GET
 * requests are put in FormParams assigned to request.params.
 */
package live.kuaidian.tv.network.api

import com.alibaba.fastjson.JSON
import io.reactivex.rxjava3.core.Single
import li.etc.skyhttpclient.HttpExecutor
import li.etc.skyhttpclient.c.FormParams
import live.kuaidian.tv.model.comment.CommentListResult
import live.kuaidian.tv.model.comment.CommentReplyResult
import live.kuaidian.tv.model.comment.NewCommentResult
import live.kuaidian.tv.model.comment.StoryCommentFeed
import live.kuaidian.tv.model.danmaku.DanmakuBatch
import live.kuaidian.tv.model.danmaku.DanmakuInfo
import live.kuaidian.tv.model.danmaku.DanmakuPage
import live.kuaidian.tv.model.media.ImageInfo
import live.kuaidian.tv.model.like.LikeState
import live.kuaidian.tv.model.story.StoryDetail
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.request.JsonRequestParams
import live.kuaidian.tv.network.response.ApiResponse
import live.kuaidian.tv.network.response.ResponseParser
import okhttp3.Response

object StoryApi {

  /**
   * 请求故事详情
   */
  fun fetchStory(storyUuid: String): Single<StoryDetail> {
    return HttpExecutor.execute(
        ApiUrls.createRequest("/v1/story/$storyUuid").get()
    ).map(::parseStory)
  }

  private fun parseStory(response: Response) =
      ResponseParser.parseData(response, StoryDetail::class.java)

  /**
   * 上报观看进度
   */
  fun reportWatchProgress(storyUuid: String, progress: Long): Single<ApiResponse<Void>> {
    // The body is the JSON object {"progress": progress}, carrying the value exactly as the caller
    // passes it.
    val requestParams = JsonRequestParams()
    requestParams.put("progress", progress)

    return HttpExecutor.execute(
        ApiUrls.createRequest("/v1/story/$storyUuid/watch_log")
            .postJson(requestParams.toJSONString())
    ).map(::parseVoid)
  }

  /**
   * With Void, the caller receives only the ApiResponse wrapper and no data model is read.
   */
  private fun parseVoid(response: Response): ApiResponse<Void> {
    return ResponseParser.parseResponse(response, Void::class.java)
  }

  /**
   * 故事点赞
   */
  fun likeStory(storyUuid: String): Single<Long> {
    return HttpExecutor.execute(
        ApiUrls.createRequest("/v1/story/$storyUuid/like").buildFormPost()
    ).map(::parseLikeCount)
  }

  /**
   * Reads the data payload as a raw JSON string and pulls out like_count. Fastjson's getLongValue
   * gives 0 when the key is absent.
   */
  private fun parseLikeCount(response: Response): Long {
    val apiResponse = ResponseParser.parseResponse(response, String::class.java)
    val data = apiResponse.data
    val jsonObject = JSON.parseObject(data)
    return jsonObject.getLongValue("like_count")
  }

  /**
   * 取消故事赞
   */
  fun unlikeStory(storyUuid: String): Single<Long> {
    return HttpExecutor.execute(
        ApiUrls.createRequest("/v1/story/$storyUuid/undo_like").buildFormPost()
    ).map(::parseUndoLikeCount)
  }

  /**
   * Parses the same way as parseLikeCount, returning like_count from the undo endpoint's payload.
   */
  private fun parseUndoLikeCount(response: Response): Long {
    val apiResponse = ResponseParser.parseResponse(response, String::class.java)
    val data = apiResponse.data
    val jsonObject = JSON.parseObject(data)
    return jsonObject.getLongValue("like_count")
  }

  /**
   * 获取故事弹幕
   */
  fun fetchDanmakus(
      storyUuid: String,
      startTimestamp: Long,
      endTimestamp: Long
  ): Single<DanmakuPage> {
    val requestParams = FormParams()
    requestParams.addParam("start_timestamp", startTimestamp)
    requestParams.addParam("end_timestamp", endTimestamp)
    // The count is fixed at 30 no matter how wide the window is. For example, start 1000 and end
    // 5000 sends start_timestamp=1000, end_timestamp=5000 and count=30.
    requestParams.addParam("count", 30)

    val request = ApiUrls.createRequest("/v1/story/$storyUuid/danmakus")
    // Parameters are attached to the builder before get() produces the request that is executed.
    request.params = requestParams

    return HttpExecutor.execute(request.get()).map(::parseDanmakuList)
  }

  private fun parseDanmakuList(response: Response) =
      ResponseParser.parseData(response, DanmakuPage::class.java)

  /**
   * 发送弹幕
   */
  fun postDanmaku(
      storyUuid: String,
      danmaku: String
  ): Single<DanmakuBatch> {
    // The danmaku string is sent unchanged as the JSON body, so the caller must pass already
    // serialized JSON.
    return HttpExecutor.execute(
        ApiUrls.createRequest("/v1/story/$storyUuid/danmakus")
            .postJson(danmaku)
    ).map(::parseDanmakuPost)
  }

  private fun parseDanmakuPost(response: Response) =
      ResponseParser.parseData(response, DanmakuBatch::class.java)

  /**
   * 对于弹幕点赞
   */
  fun updateDanmakuLikeStatus(
      storyUuid: String,
      danmakuUuid: String,
      likeState: String
  ): Single<DanmakuInfo> {
    val requestParams = JsonRequestParams()
    // likeState is forwarded as is under like_status, and its value is not checked here.
    requestParams.put("like_status", likeState)
    return HttpExecutor.execute(
        ApiUrls.createRequest("/v1/story/$storyUuid/danmakus/$danmakuUuid/like_status")
            .postJson(requestParams.toJSONString())
    ).map(::parseLikedDanmaku)
  }

  private fun parseLikedDanmaku(response: Response): DanmakuInfo {
    val danmakuBatch = ResponseParser.parseData(response, DanmakuBatch::class.java)
    // The returned batch names the affected danmaku by its own uuid, and the matching entry in
    // danmakus is returned. If no entry matches, requireNotNull throws IllegalArgumentException
    // inside map, which fails the Single.
    return requireNotNull(danmakuBatch.danmakus.find { it.uuid == danmakuBatch.uuid })
  }

  /**
   * 请求简要评论
   */
  fun fetchBriefComments(storyUuid: String): Single<CommentListResult> {
    return HttpExecutor.execute(
        ApiUrls.createRequest("/v1/story/$storyUuid/brief_comments").get()
    ).map(::parseBriefComments)
  }

  private fun parseBriefComments(response: Response) =
      ResponseParser.parseData(response, CommentListResult::class.java)

  /**
   * 请求评论
   */
  fun fetchComment(
      storyUuid: String,
      commentUuid: String,
      cursor: String?
  ): Single<CommentReplyResult> {
    val requestParams = FormParams()
    // A null or empty cursor leaves the parameter out entirely, so no empty cursor value is ever
    // sent.
    if (!cursor.isNullOrEmpty()) {
      requestParams.addParam("cursor", cursor)
    }

    val request = ApiUrls.createRequest("/v1/story/$storyUuid/comments/$commentUuid")
    request.params = requestParams

    return HttpExecutor.execute(request.get())
        .map(::parseComment)
  }

  private fun parseComment(response: Response) =
      ResponseParser.parseData(response, CommentReplyResult::class.java)

  /**
   * 请求评论列表
   */
  fun fetchComments(storyUuid: String, cursor: String?): Single<StoryCommentFeed> {
    val requestParams = FormParams()
    // The cursor is handled the same way as in fetchComment: it is added only when non-empty.
    if (!cursor.isNullOrEmpty()) {
      requestParams.addParam("cursor", cursor)
    }

    val request = ApiUrls.createRequest("/v1/story/$storyUuid/comments")
    request.params = requestParams

    return HttpExecutor.execute(request.get()).map(::parseComments)
  }

  private fun parseComments(response: Response) =
      ResponseParser.parseData(response, StoryCommentFeed::class.java)

  /**
   * 评论故事
   */
  fun postComment(
      storyUuid: String,
      text: String, images: List<ImageInfo>?,
      replyCommentUuid: String?
  ): Single<NewCommentResult> {
    val requestParams = JsonRequestParams()
    requestParams.put("text", text)
    // Images and reply_comment_uuid are added only when non-empty. A text-only top-level comment
    // therefore sends just {"text": text}, while a reply with no images adds reply_comment_uuid
    // alone.
    if (!images.isNullOrEmpty()) {
      requestParams.put("images", images)
    }
    if (!replyCommentUuid.isNullOrEmpty()) {
      requestParams.put("reply_comment_uuid", replyCommentUuid)
    }

    return HttpExecutor.execute(
        ApiUrls.createRequest("/v1/story/$storyUuid/comments")
            .postJson(requestParams.toJSONString())
    ).map(::parseNewComment)
  }

  private fun parseNewComment(response: Response) =
      ResponseParser.parseData(response, NewCommentResult::class.java)

  /**
   * 评论点赞
   */
  fun setCommentLike(
      storyUuid: String,
      commentUuid: String, like: Boolean
  ): Single<LikeState> {
    val request = ApiUrls.createRequest("/v1/story/$storyUuid/comments/$commentUuid/like")

    // Both cases use the same path. When like is true, a form POST is sent; when it is false, a
    // DELETE with a null body is sent. Either way, the response is parsed into LikeState.
    return HttpExecutor.execute(if (like) request.buildFormPost() else request.deleteJson(null))
        .map(::parseCommentLike)
  }

  private fun parseCommentLike(response: Response) =
      ResponseParser.parseData(response, LikeState::class.java)

  /**
   * 删除评论
   */
  fun deleteComment(storyUuid: String, commentUuid: String): Single<ApiResponse<Void>> {
    // This is a DELETE with a null body on the comment path. Only the ApiResponse wrapper comes
    // back, with no data model.
    return HttpExecutor.execute(
        ApiUrls.createRequest("/v1/story/$storyUuid/comments/$commentUuid").deleteJson(null)
    ).map(::parseDeleteResponse)
  }

  private fun parseDeleteResponse(response: Response) =
      ResponseParser.parseResponse(response, Void::class.java)
}
