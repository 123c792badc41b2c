/*
 * Holds the arguments of the comment input screen and posts the comment. createArguments packs a
 * target uuid, an optional reply comment as JSON and an optional completion action into a Bundle,
 * and the constructor reads them back. The pick-photo flag is kept in a companion field shared by
 * all instances rather than in the Bundle, so createArguments must run before getOpenPickPhoto
 * reads it. sendComment uploads any photos, posts to the API chosen by commentType and assembles
 * the response into a CommentThread.
 */
package live.kuaidian.tv.ui.commentinput

import android.net.Uri
import android.os.Bundle
import com.alibaba.fastjson.JSON
import io.reactivex.rxjava3.core.Single
import live.kuaidian.tv.model.ModelAssembler
import live.kuaidian.tv.model.toUserMap
import live.kuaidian.tv.model.comment.NewCommentResult
import live.kuaidian.tv.model.comment.thread.CommentThread
import live.kuaidian.tv.model.comment.thread.CommentWithUser
import live.kuaidian.tv.network.api.CommentApi
import live.kuaidian.tv.network.api.StoryApi
import live.kuaidian.tv.tools.upload.PhotoUploader

class CommentInputModel(bundle: Bundle) {
    private val targetUuid = bundle.getString(BUNDLE_TARGET_TYPE_UUID, "")
    /**
     * A missing key gives null, and a value that fails to parse is logged and also gives null, so
     * the screen then acts as if writing a top-level comment.
     */
    val replyCommentModel = try {
        bundle.getString(BUNDLE_REPLY_COMMENT)?.let { JSON.parseObject<CommentWithUser>(it, CommentWithUser::class.java) }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
    val commentType = bundle.getString(BUNDLE_COMMENT_TYPE, "")
    val sendCompletedAction = bundle.getString(BUNDLE_SEND_COMPLETED_ACTION)

    companion object {
        private const val BUNDLE_TARGET_TYPE_UUID = "BUNDLE_TARGET_TYPE_UUID"
        private const val BUNDLE_COMMENT_TYPE = "BUNDLE_COMMENT_TYPE"
        private const val BUNDLE_REPLY_COMMENT = "BUNDLE_REPLY_COMMENT"
        private const val BUNDLE_SEND_COMPLETED_ACTION = "BUNDLE_SEND_COMPLETED_ACTION"

        // One-shot flag: cleared again once it has been read.
        private var openPickPhoto = false

        // Each call overwrites the shared pick-photo flag, even with false, so the next read sees
        // only the latest call's value.
        fun createArguments(targetUuid: String, replyComment: CommentWithUser?, sendCompletedAction: String?, openPickPhoto: Boolean): Bundle {
            return Bundle().apply {
                putString(BUNDLE_TARGET_TYPE_UUID, targetUuid)
            }.apply {
                replyComment?.let {
                    putString(BUNDLE_REPLY_COMMENT, JSON.toJSONString(it))
                }
                sendCompletedAction?.let {
                    putString(BUNDLE_SEND_COMPLETED_ACTION, it)
                }
            }.apply {
                CommentInputModel.openPickPhoto = openPickPhoto
            }
        }
    }

    /**
     * True when the Bundle carried no target uuid, since the constructor falls back to an empty
     * string.
     */
    val isIllegal: Boolean
        get() = targetUuid.isEmpty()

    val maxPhotoCount: Int
        get() = if (replyCommentModel == null) {
            9
        } else {
            1
        }

    fun getOpenPickPhoto(): Boolean {
        return openPickPhoto.also {
            openPickPhoto = false
        }
    }

    /**
     * Joins the target uuid with the replied comment's uuid, e.g. "a1" and "c9" give "a1c9", while
     * a top-level comment gives just "a1".
     */
    fun getSavedUuid(): String {
        return targetUuid + (replyCommentModel?.comment?.uuid ?: "")
    }

    fun sendComment(text: String, imageUriList: List<Uri>): Single<CommentThread> {
        // Deferring makes the upload and the request run at subscription time, once per
        // subscription, not when sendComment is called.
        return Single.defer {
            val images = if (imageUriList.isNotEmpty()) {
                PhotoUploader.uploadPhotos(imageUriList)
            } else {
                null
            }

            // Any other type gives a failed Single without calling either API.
            when (commentType) {
                "story" -> {
                    StoryApi.postComment(targetUuid, text, images, replyCommentModel?.comment?.uuid)
                        .map { buildCommentDetail(it) }
                }
                "discuss" -> {
                    CommentApi.createComment(targetUuid, text, images, replyCommentModel?.comment?.uuid)
                        .map { buildCommentDetailCopy(it) }
                }
                else -> {
                    Single.error(IllegalAccessException("不支持的类型"))
                }
            }
        }
    }

    private fun buildCommentDetail(result: NewCommentResult): CommentThread {
        // Indexes the returned comments by uuid; if two share a uuid, the last one wins.
        val comments = result.comments.map { it.uuid to it }.toMap()
        val users = result.users.toUserMap()
        val detail = ModelAssembler.buildCommentDetail(result.newCommentUuid, users, comments)
        // Because this runs inside map, a null assembly result reaches the subscriber as an error
        // of the Single.
        return detail ?: throw IllegalArgumentException("数据返回异常")
    }

    private fun buildCommentDetailCopy(result: NewCommentResult): CommentThread {
        val comments = result.comments.map { it.uuid to it }.toMap()
        val users = result.users.toUserMap()
        val detail = ModelAssembler.buildCommentDetail(result.newCommentUuid, users, comments)
        return detail ?: throw IllegalArgumentException("数据返回异常")
    }
}
