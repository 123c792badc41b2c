/*
 * Handles the push broadcasts. A token broadcast registers push on the user session. A
 * pass-through broadcast has its JSON extra unwrapped, and its payload string is forwarded to
 * PushMessageHandler as a received message.
 */
package live.kuaidian.tv.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alibaba.fastjson.JSON
import live.kuaidian.tv.connectivity.UserSession

class HuaweiPushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "li.etc.push.huawei.receive.token" -> {
                UserSession.getInstance().registerPush(true)
            }
            "li.etc.push.huawei.receive.pass_through" -> {
                val dataString = intent.getStringExtra("pass_through_json")
                val eventDataString: String? =
                    try {
                        // Any exception while parsing the extra or reading its payload drops the
                        // broadcast. A missing payload key still sends null, which the handler
                        // ignores.
                        JSON.parseObject(dataString).getString("payload")
                    } catch (e: Exception) {
                        return
                    }
                PushMessageHandler.getInstance().run {
                    sendMessage(obtainMessage(PushMessageHandler.MESSAGE_RECEIVED, eventDataString))
                }
            }
        }
    }
}
