/*
 * Receives the DouYin app's callback intents and passes share results on to the rest of the app.
 * onCreate and onNewIntent each hand the current intent to the SDK, which calls back into onReq or
 * onResp. An intent the SDK does not handle, or one whose handling throws, closes the activity at
 * once. onResp posts a local broadcast carrying the error code and then finishes, with the exit
 * animation turned off.
 */
package li.etc.douyinsdkwrapper.douyinapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import li.etc.douyinsdkwrapper.DouYinShare

class DouYinEntryActivity : Activity(), IApiEventHandler {
  private lateinit var douYinOpenApi: DouYinOpenApi

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // 注册SDK
    DouYinShare.ensureInit()

    // 创建DouYinOpenApi实例
    douYinOpenApi = DouYinOpenApiFactory.create(this)

    // Any exception from handleIntent is printed and counted as unhandled, so the activity
    // finishes instead of staying on screen.
    val handled = try {
      douYinOpenApi.handleIntent(intent, this)
    } catch (e: Exception) {
      e.printStackTrace()
      false
    }
    if (!handled) finish()
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // setIntent keeps getIntent pointing at the newest intent, which is also the one handleIntent
    // receives below.
    setIntent(intent)

    val handled = try {
      douYinOpenApi.handleIntent(intent, this)
    } catch (e: Exception) {
      e.printStackTrace()
      false
    }
    if (!handled) finish()
  }

  // 接收各种事件
  override fun onReq(baseReq: BaseReq?) {
  }

  // 接收各种事件
  override fun onResp(baseResp: BaseResp?) {
    // Only responses of type 4 are broadcast, but every response, including a null one, still
    // finishes the activity.
    if (baseResp != null && baseResp.type == 4) {
      val instance = LocalBroadcastManager.getInstance(applicationContext)
      val intent = Intent(INTENT_ACTION_DOUYIN_SHARE)
      intent.putExtra(INTENT_BUNDLE_DOUYIN_ERROR_CODE, baseResp.errorCode)
      instance.sendBroadcast(intent)
    }
    finish()
  }

  override fun onErrorIntent(intent: Intent?) {
    // 错误数据
  }

  override fun finish() {
    super.finish()
    // 关闭界面动画
    overridePendingTransition(0, 0)
  }

  companion object {
    /**
     * Receivers register for this action with LocalBroadcastManager in the same process and read
     * the code from the extra named by INTENT_BUNDLE_DOUYIN_ERROR_CODE.
     */
    const val INTENT_ACTION_DOUYIN_SHARE = "DouYinEntryActivity.INTENT_ACTION_DOUYIN_SHARE"
    const val INTENT_BUNDLE_DOUYIN_ERROR_CODE = "DouYinEntryActivity.INTENT_BUNDLE_DOUYIN_ERROR_CODE"
  }
}
