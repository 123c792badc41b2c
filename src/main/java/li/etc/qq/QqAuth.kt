/*
 * login builds a Tencent instance from the qqAppId string and keeps it, together with the listener
 * wrapper, in fields. onActivityResult routes QQ's reply to that wrapper, which checks the JSON
 * before calling Listener. isInstalled reads the stored instance, so it answers false until login
 * has created one.
 */
package li.etc.qq

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import li.etc.res.R
import org.json.JSONObject

/**
 * QQ login: starts the QQ authorisation and hands the access token and openid to [Listener]; the
 * QQ app returns its answer through the activity result, forwarded by [onActivityResult].
 */
class QqAuth {
    private var tencent: Tencent? = null
    private var uiListener: IUiListener? = null

    fun login(activity: Activity, listener: Listener) {
        // If QQ Connect returns no instance, login ends here and the Listener hears nothing.
        val tencent = Tencent.createInstance(activity.getString(R.string.qqAppId), activity.applicationContext) ?: return
        this.tencent = tencent
        val uiListener = object : IUiListener {
            override fun onComplete(response: Any?) {
                val json = response as? JSONObject
                val token = json?.optString("access_token").orEmpty()
                val openId = json?.optString("openid").orEmpty()
                // A reply that is not a JSONObject, or that lacks either field, is reported as an
                // error with code -1.
                if (token.isEmpty() || openId.isEmpty()) {
                    listener.onError(UiError(-1, "QQ login returned no token", null))
                } else {
                    listener.onSuccess(token, openId)
                }
            }

            override fun onError(error: UiError) = listener.onError(error)

            override fun onCancel() = listener.onCancel()

            override fun onWarning(code: Int) {}
        }
        this.uiListener = uiListener
        tencent.login(activity, "all", uiListener)
    }

    fun isInstalled(context: Context): Boolean = tencent?.isQQInstalled(context) ?: false

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Before any login, uiListener is null and is handed to Tencent as is.
        Tencent.onActivityResultData(requestCode, resultCode, data, uiListener)
    }

    interface Listener {
        fun onSuccess(token: String, openId: String)

        fun onError(uiError: UiError)

        fun onCancel()
    }
}
