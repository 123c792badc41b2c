/*
 * Funnels push payloads from the push receivers into one handler, which parses the JSON and acts
 * on it. Senders post a String whose what is MESSAGE_CLICKED or MESSAGE_RECEIVED. Only payloads
 * whose type is "action" are acted on, and they use the optional param object. A click opens
 * param.uri through SchemeActivity and then clears all notifications. A received message posts
 * NotifyCountUpdateEvent on EventBus when param.notify_count_update is true.
 */
package live.kuaidian.tv.push

import android.app.NotificationManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.alibaba.fastjson.JSON
import live.kuaidian.tv.App
import live.kuaidian.tv.event.NotifyCountUpdateEvent
import live.kuaidian.tv.ui.global.SchemeActivity
import org.greenrobot.eventbus.EventBus

class PushMessageHandler private constructor() : Handler(Looper.getMainLooper()) {
    companion object {
        /**
         * Created once, under a lock, on the first getInstance call. Because the handler is bound
         * to the main looper, messages sent from any thread are handled on the main thread.
         */
        private val getInstanceLazy: Lazy<PushMessageHandler> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PushMessageHandler()
        }

        fun getInstance(): PushMessageHandler {
            return getInstanceLazy.value
        }

        const val MESSAGE_CLICKED: Int = 0
        const val MESSAGE_RECEIVED: Int = 1
    }

    override fun handleMessage(msg: Message) {
        val eventType = msg.what
        // A non-String obj casts to null and, like an empty string, ends handling.
        val dataString = msg.obj as? String
        if (dataString.isNullOrEmpty()) {
            return
        }
        val dataJSON = JSON.parseObject(dataString)
        if (!dataJSON.containsKey("type")) {
            return
        }
        val typeString = dataJSON.getString("type")
        val paramJSON = dataJSON.getJSONObject("param")
        when (typeString) {
            "action" -> {
                when (eventType) {
                    MESSAGE_CLICKED -> {
                        if (paramJSON != null) {
                            val uri: String? = paramJSON.getString("uri")
                            if (!uri.isNullOrEmpty()) {
                                // open the pushed uri, then clear the notification tray
                                SchemeActivity.startActivity(App.context, uri)
                                // If the notification service is unavailable, the method returns
                                // after the activity has already been started, so notifications
                                // stay in the tray.
                                val notifyManager: NotificationManager =
                                    App.context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                                            ?: return
                                notifyManager.cancelAll()
                            }
                        }
                    }
                    MESSAGE_RECEIVED -> {
                        if (paramJSON != null) {
                            if (paramJSON.getBooleanValue("notify_count_update")) {
                                // refresh the notification count
                                val event = NotifyCountUpdateEvent()
                                EventBus.getDefault().post(event)
                            }
                        }
                    }
                }
            }
        }
    }
}
