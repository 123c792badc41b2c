/*
 * Each helper builds an intent with one of PushMessageReceiver's actions and extras, then hands it
 * to send. register reports a command result of 0 together with the given registration id. arrive
 * uses the message-arrived action. click uses the receive-message action with the clicked flag
 * set.
 */
package live.kuaidian.tv

import android.content.Context
import android.content.Intent
import com.xiaomi.mipush.sdk.PushMessageReceiver

/**
 * Plays this phone's push vendor (Xiaomi MiPush) for the start command and the tests: hands a push
 * token and pushed messages to the app's MiPush receiver as the MiPush service's broadcasts do.
 */
object MiPushVendor {

    /** The result of the app's register command: the token the vendor gave this phone. */
    fun register(context: Context, regId: String) = send(context, Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
        .putExtra(PushMessageReceiver.EXTRA_COMMAND, "register").putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, 0L)
        .putExtra(PushMessageReceiver.EXTRA_REG_ID, regId))

    /** A pushed message whose notification arrived in the tray. */
    fun arrive(context: Context, content: String) =
        send(context, Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED).putExtra(PushMessageReceiver.EXTRA_CONTENT, content))

    /** The owner tapped a pushed message's notification. */
    fun click(context: Context, content: String) = send(context, Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
        .putExtra(PushMessageReceiver.EXTRA_CONTENT, content).putExtra(PushMessageReceiver.EXTRA_CLICKED, true))

    /**
     * setPackage limits the broadcast to the app's own package, so only receivers declared by the
     * app get it.
     */
    private fun send(context: Context, intent: Intent) = context.sendBroadcast(intent.setPackage(context.packageName))
}
