/*
 * init fills every field from one activity. The fields have private setters, so share code can
 * read them but only init replaces them.
 */
package li.etc.qq

import android.app.Activity
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent

/**
 * Holds what a QQ / Qzone share needs: the QQ Connect instance for the app id, the activity that
 * shares, the app's name and the listener that gets the result.
 */
class QqShareHelper {
    var tencent: Tencent? = null
        private set
    var activity: Activity? = null
        private set
    var appName: String? = null
        private set
    var listener: IUiListener? = null
        private set

    /**
     * Returns false when QQ Connect gives no instance for appId (nothing can be shared then).
     */
    fun init(activity: Activity, appId: String, listener: IUiListener): Boolean {
        this.activity = activity
        this.listener = listener
        this.appName = activity.applicationInfo.loadLabel(activity.packageManager).toString()
        // The other fields are already set by this point, so they hold the new activity even when
        // init returns false.
        tencent = Tencent.createInstance(appId, activity.applicationContext)
        return tencent != null
    }
}
