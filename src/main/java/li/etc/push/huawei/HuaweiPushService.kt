/*
 * Both callbacks only relay. The token goes into the HuaweiTokenManager singleton before the
 * broadcast is sent. The broadcast carries no token, so receivers read it back from
 * HuaweiTokenManager.getInstance().token.
 */
package li.etc.push.huawei

import android.content.Intent
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import li.etc.push.PushManager

/**
 * HMS push's message service (action com.huawei.push.action.MESSAGING_EVENT). A new token is kept
 * in HuaweiTokenManager and announced with the "li.etc.push.huawei.receive.token" broadcast; a data
 * message's JSON goes out as the "li.etc.push.huawei.receive.pass_through" broadcast in the extra
 * "pass_through_json".
 */
class HuaweiPushService : HmsMessageService() {

    override fun onNewToken(token: String?) {
        HuaweiTokenManager.getInstance().token = token
        PushManager.sendPushBroadcast(this, Intent(HuaweiTokenManager.ACTION_RECEIVE_TOKEN))
    }

    override fun onMessageReceived(message: RemoteMessage?) {
        // A null message gives a null pass_through_json extra; the data is passed on without being
        // parsed.
        PushManager.sendPushBroadcast(this, Intent(ACTION_RECEIVE_PASS_THROUGH).putExtra("pass_through_json", message?.data))
    }

    companion object {
        const val ACTION_RECEIVE_PASS_THROUGH = "li.etc.push.huawei.receive.pass_through"
    }
}
