/*
 * One eagerly created singleton. requestToken starts a new thread on each call, because getToken
 * blocks, and HuaweiPushService writes the same token when HMS pushes a new one.
 */
package li.etc.push.huawei

import android.content.Context
import android.content.Intent
import com.huawei.hms.aaid.HmsInstanceId
import li.etc.push.PushManager

/**
 * Holds the HMS push token. requestToken asks HMS for it off the main thread; once a token arrives
 * it is kept and the app is told with the "li.etc.push.huawei.receive.token" broadcast.
 */
class HuaweiTokenManager private constructor() {

    /**
     * Volatile because the worker thread writes it while other threads read it.
     */
    @Volatile
    var token: String? = null
        internal set

    fun requestToken(context: Context) {
        val appContext = context.applicationContext
        Thread {
            try {
                val newToken = HmsInstanceId.getInstance(appContext).getToken("YOUR_HUAWEI_APP_ID", "HCM")
                // A null or empty token is neither stored nor broadcast; a failing call is only
                // printed, so callers hear nothing.
                if (!newToken.isNullOrEmpty()) {
                    token = newToken
                    PushManager.sendPushBroadcast(appContext, Intent(ACTION_RECEIVE_TOKEN))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    companion object {
        const val ACTION_RECEIVE_TOKEN = "li.etc.push.huawei.receive.token"

        private val instance = HuaweiTokenManager()

        @JvmStatic
        fun getInstance(): HuaweiTokenManager = instance
    }
}
