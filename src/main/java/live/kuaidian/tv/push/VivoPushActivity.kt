/*
 * Handles a notification tap by reading the payload extra from the launch intent and forwarding it
 * to PushMessageHandler as a click. It finishes in every path without showing any UI; a missing or
 * empty payload sends nothing.
 */
package live.kuaidian.tv.push

import android.app.Activity
import android.os.Bundle

class VivoPushActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var jsonMessage: String? = null
        try {
            val intent = intent
            val bundle = intent.extras
            jsonMessage = bundle?.getString("payload")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (jsonMessage == null || jsonMessage.isEmpty()) {
            finish()
            return
        }
        PushMessageHandler.getInstance().run {
            sendMessage(obtainMessage(PushMessageHandler.MESSAGE_CLICKED, jsonMessage))
        }
        finish()
    }
}
