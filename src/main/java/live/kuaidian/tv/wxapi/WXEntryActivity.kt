/*
 * Receives results from the WeChat SDK. onCreate and onNewIntent hand the intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp; unhandled or failing intents finish the
 * activity at once. onResp relays login auth codes and share error codes as local broadcasts
 * through App.context, then finishes. Transitions are disabled both on open and on finish.
 */
package live.kuaidian.tv.wxapi

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import li.etc.skycommons.os.WindowStyler
import live.kuaidian.tv.App

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {
    /**
     * Set in onCreate, which runs before any onNewIntent.
     */
    private lateinit var wxApi: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置系统栏样式。
        WindowStyler.setSystemBars(window)
        // 禁用转场动画。
        overridePendingTransition(0, 0)

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false)
        wxApi.registerApp("YOUR_WEIXIN_APP_ID")

        try {
            // A true result leaves finishing to onResp.
            if (wxApi.handleIntent(intent, this)) return
        } catch (e: Exception) {
            e.printStackTrace()
        }
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Updates getIntent to the latest delivery.
        setIntent(intent)

        try {
            if (wxApi.handleIntent(intent, this)) return
        } catch (e: Exception) {
            e.printStackTrace()
        }
        finish()
    }

    /**
     * Calling overridePendingTransition after super.finish suppresses the closing animation.
     */
    override fun finish() {
        super.finish()
        // 禁用转场动画。
        overridePendingTransition(0, 0)
    }

    override fun onReq(baseReq: BaseReq) {}

    override fun onResp(baseResp: BaseResp) {
        when (baseResp.type) {
            ConstantsAPI.COMMAND_SENDAUTH -> {
                // 授权登录
                LocalBroadcastManager.getInstance(App.context).sendBroadcast(Intent(ACTION_WEIXIN_AUTH).apply {
                    // 通知登录页面，完成微信授权进行登录操作
                    if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                        // The auth broadcast is sent for every result, but bundle_user_code is
                        // present only on ERR_OK, so receivers see failure or cancel as a missing
                        // code.
                        putExtra("bundle_user_code", (baseResp as SendAuth.Resp).code)
                    }
                })
            }

            // The share error code is sent whatever its value, leaving success checks to
            // receivers.
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> {
                // 分享到微信聊天
                LocalBroadcastManager.getInstance(App.context).sendBroadcast(Intent(ACTION_WEIXIN_SHARE).apply {
                    // 通知分享页面分享结果
                    putExtra(INTENT_BUNDLE_WEIXIN_ERROR_CODE, baseResp.errCode)
                })
            }

            else -> {}
        }
        // Each response, of any type, closes the activity.
        finish()
    }

    /**
     * These action and extra keys must match exactly on the receiving side.
     */
    companion object {
        /** 分享结果广播action */
        const val ACTION_WEIXIN_SHARE = "WXEntryActivity.INTENT_ACTION_WEIXIN_SHARE"

        /** 用户授权结果广播action */
        const val ACTION_WEIXIN_AUTH = "WXEntryActivity.INTENT_ACTION_WEIXIN_AUTH"

        /** 微信分享错误代码 */
        const val INTENT_BUNDLE_WEIXIN_ERROR_CODE = "WXEntryActivity.INTENT_BUNDLE_WEIXIN_ERROR_CODE"
    }
}
