package li.etc.weixin

import android.content.Context
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat login: registers the app with WeChat and asks it for an authorisation code, which comes
 * back through WXEntryActivity's auth broadcast.
 */
class WeixinApi {
    private var api: IWXAPI? = null

    fun register(context: Context) {
        val api = WXAPIFactory.createWXAPI(context, APP_ID, false)
        api.registerApp(APP_ID)
        this.api = api
        if (api.isWXAppInstalled) {
            api.sendReq(SendAuth.Req().apply {
                scope = "snsapi_userinfo"
                state = context.packageName
            })
        }
    }

    fun isInstalled(): Boolean = api?.isWXAppInstalled ?: false

    private companion object {
        const val APP_ID = "YOUR_WEIXIN_APP_ID"
    }
}
