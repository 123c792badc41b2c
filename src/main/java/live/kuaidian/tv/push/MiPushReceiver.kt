/*
 * Maps MiPush SDK callbacks onto the app. A successful register command registers push on the user
 * session. Notification clicks, notification arrivals and pass-through messages each forward their
 * content string to PushMessageHandler.
 */
package live.kuaidian.tv.push

import android.content.Context
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import live.kuaidian.tv.connectivity.UserSession

class MiPushReceiver : PushMessageReceiver() {

    override fun onReceiveRegisterResult(context: Context, resultMessage: MiPushCommandMessage) {
        // Results for any command other than register are ignored.
        if ("register" != resultMessage.command) {
            return
        }
        if (resultMessage.resultCode == 0L) { // 注册成功
            UserSession.getInstance().registerPush(true)
        }
    }

    override fun onNotificationMessageClicked(context: Context, message: MiPushMessage) {
        PushMessageHandler.getInstance().run {
            sendMessage(obtainMessage(PushMessageHandler.MESSAGE_CLICKED, message.content))
        }
    }

    /**
     * Arrivals and pass-through messages are both sent as MESSAGE_RECEIVED, so the handler treats
     * them alike; only clicks become MESSAGE_CLICKED.
     */
    override fun onNotificationMessageArrived(context: Context, message: MiPushMessage) {
        PushMessageHandler.getInstance().run {
            sendMessage(obtainMessage(PushMessageHandler.MESSAGE_RECEIVED, message.content))
        }
    }

    override fun onReceivePassThroughMessage(context: Context, message: MiPushMessage) {
        PushMessageHandler.getInstance().run {
            sendMessage(obtainMessage(PushMessageHandler.MESSAGE_RECEIVED, message.content))
        }
    }
}
