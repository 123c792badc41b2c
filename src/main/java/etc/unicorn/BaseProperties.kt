/*
 * Holds the common event properties as one JSON object: device id, network label and wifi flag,
 * app version and device facts. refresh writes the app and device facts only while $app_version is
 * absent and the network only while $network_type is absent, so repeat calls change nothing.
 * updateNetwork overwrites the network pair on every call. Every writer is synchronized on the
 * object itself.
 */
package etc.unicorn

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import com.alibaba.fastjson.JSONObject
import li.etc.skycommons.network.NetworkUtils

/**
 * The properties sent with every event: device id, network, app and system facts, plus the
 * super properties set through the tracker. Its methods lock the object itself, the same lock
 * UnicornTracker holds while copying it.
 */
class BaseProperties : JSONObject() {

    @Synchronized
    fun setDeviceId(context: Context, deviceId: String) {
        this["\$device_id"] = deviceId
    }

    @Synchronized
    fun updateNetwork(context: Context) {
        val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val type = NetworkUtils.getNetworkType(cm, context)
        // NETWORK_NONE gives the string "NULL", not a JSON null, and any type not listed gives
        // "OTHER".
        this["\$network_type"] = when (type) {
            NetworkUtils.NETWORK_WIFI -> "WIFI"
            NetworkUtils.NETWORK_MOBILE -> "MOBILE"
            NetworkUtils.NETWORK_ETHERNET -> "ETHERNET"
            NetworkUtils.NETWORK_NONE -> "NULL"
            else -> "OTHER"
        }
        this["\$wifi"] = type == NetworkUtils.NETWORK_WIFI
    }

    /**
     * Fills what is not known yet: the app and system facts once, the network until a network
     * change reports it.
     */
    @Synchronized
    fun refresh(context: Context) {
        if (!containsKey("\$app_version")) {
            val appContext = context.applicationContext
            // A failed package lookup leaves packageInfo null, so $app_version becomes an empty
            // string and the rest of the facts are still written.
            val packageInfo = try {
                appContext.packageManager.getPackageInfo(appContext.packageName, 0)
            } catch (e: Exception) {
                null
            }
            this["\$app_version"] = packageInfo?.versionName ?: ""
            this["\$lib"] = "Android"
            this["\$os"] = "Android"
            this["\$os_version"] = Build.VERSION.RELEASE
            this["\$manufacturer"] = Build.MANUFACTURER
            this["\$model"] = Build.MODEL
            val metrics = appContext.resources.displayMetrics
            this["\$screen_width"] = metrics.widthPixels
            this["\$screen_height"] = metrics.heightPixels
        }
        if (!containsKey("\$network_type")) {
            // Already holding this object's lock; Kotlin's @Synchronized monitor is reentrant, so
            // the nested synchronized call does not block.
            updateNetwork(context)
        }
    }
}
