/*
 * Registers push on the user session whenever the SDK reports a registration ID; the ID itself is
 * not used here.
 */
package live.kuaidian.tv.push

import android.content.Context
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import live.kuaidian.tv.connectivity.UserSession

class VivoPushReceiver : OpenClientPushMessageReceiver() {

    override fun onReceiveRegId(context: Context, regId: String) {
        UserSession.getInstance().registerPush(true)
    }
}
