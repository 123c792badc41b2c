/*
 * Wraps the DouYin open SDK for sharing a video. Constructing a DouYinShare first makes sure the
 * SDK factory is initialised once per process, then creates an API object bound to the given
 * activity. shareVideo builds a request holding one video path and optional hashtags, names
 * DouYinEntryActivity as the entry for the reply, and hands the request to that API. The error
 * code that DouYinEntryActivity broadcasts can be turned into display text with errorMessage.
 */
package li.etc.douyinsdkwrapper

import android.app.Activity
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import li.etc.douyinsdkwrapper.douyinapi.DouYinEntryActivity

class DouYinShare(activity: Activity) {

  @JvmField
  val api: DouYinOpenApi

  companion object {
    // 注册SDK
    internal var isInit: Boolean = false

    /**
     * DouYinEntryActivity also calls this, and it can start without any DouYinShare having been
     * built; the isInit flag turns every call after the first into a no-op.
     */
    fun ensureInit() {
      if (!isInit) {
        DouYinOpenApiFactory.init(DouYinOpenConfig("DOUYIN_CLIENT_KEY"))
        isInit = true
      }
    }

    // Maps a share error code to a user-facing message
    fun errorMessage(errorCode: Int): String {
      // A code with no case of its own falls to the last branch, which embeds the number, so 12345
      // still yields a message ending in (12345); -2 maps to an empty string instead.
      return when (errorCode) {
        -5 -> "\u6587\u4ef6\u89e3\u6790\u9519\u8bef"
        -4 -> "\u5206\u4eab\u6743\u9650\u6216\u83b7\u53d6\u6743\u9650\u5931\u8d25"
        -2 -> ""
        20007 -> "\u4e0d\u652f\u6301\u7684\u89c6\u9891\u65f6\u957f"
        22001 -> "\u4e0d\u652f\u6301\u7684\u5206\u8fa8\u7387"
        20011 -> "\u4e0d\u652f\u6301\u7684\u89c6\u9891\u5c3a\u5bf8"
        20012 -> "\u4e0d\u652f\u6301\u7684\u89c6\u9891\u683c\u5f0f"
        else -> "\u5206\u4eab\u5931\u8d25($errorCode)"
      }
    }
  }

  /**
   * Initialisation runs before create, so the factory already has its config when the API object
   * is built.
   */
  init {
    ensureInit()
    api = DouYinOpenApiFactory.create(activity)
  }

  fun isDouYinAppInstalled(): Boolean {
    return api.isAppInstalled()
  }

  fun shareVideo(fileUri: String, tags: List<String>?) {
    val videoObject = VideoObject()
    videoObject.mVideoPaths = arrayListOf(fileUri)
    val content = MediaContent()
    content.mMediaObject = videoObject
    val request = Share.Request()
    request.mMediaContent = content
    request.callerLocalEntry = DouYinEntryActivity::class.java.name
    // shareToPublish is only set when api.isAppSupportShareToPublish() reports true.
    if (api.isAppSupportShareToPublish()) {
      request.shareToPublish = true
    }
    // Tags are copied into a new list only when present; empty or null leaves mHashTagList untouched.
    if (!tags.isNullOrEmpty()) {
      request.mHashTagList = ArrayList(tags)
    }
    api.share(request)
  }
}
