/*
 * Answers connectivity questions from the active network only: from API 23 through the
 * NetworkCapabilities of activeNetwork, and below that through the deprecated NetworkInfo.
 * getNetworkType and isMobileNetwork first require isNetworkAvailable, so a network without
 * internet capability reports NETWORK_NONE or false.
 */
package li.etc.skycommons.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object NetworkUtils {
    /**
     * The integer codes that getNetworkType returns.
     */
    const val NETWORK_NONE = 0
    const val NETWORK_WIFI = 1
    const val NETWORK_MOBILE = 2
    const val NETWORK_ETHERNET = 3
    const val NETWORK_OTHER = 4

    /**
     * True when the active network can reach the internet; false without a ConnectivityManager.
     */
    @JvmStatic
    fun isNetworkAvailable(cm: ConnectivityManager?): Boolean {
        if (cm == null) {
            return false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // No active network, or one that has just vanished, yields null capabilities and so
            // false.
            val capabilities = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }

    /**
     * One of the NETWORK_ constants for the active network. Without a ConnectivityManager the
     * context's own is used.
     */
    @JvmStatic
    fun getNetworkType(cm: ConnectivityManager?, context: Context): Int {
        // A null cm falls back to the system service through the application context; if that also
        // fails, the type is NETWORK_NONE.
        val manager = cm
            ?: context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return NETWORK_NONE
        if (!isNetworkAvailable(manager)) {
            return NETWORK_NONE
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The capabilities are fetched again, so a network lost since the availability check
            // gives NETWORK_NONE.
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return NETWORK_NONE
            // The order matters: a network that lists both Wi-Fi and cellular transports counts as
            // NETWORK_WIFI, and one with none of the three, such as Bluetooth, is NETWORK_OTHER.
            return when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NETWORK_WIFI
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NETWORK_MOBILE
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NETWORK_ETHERNET
                else -> NETWORK_OTHER
            }
        }
        @Suppress("DEPRECATION")
        return when (manager.activeNetworkInfo?.type) {
            ConnectivityManager.TYPE_WIFI -> NETWORK_WIFI
            ConnectivityManager.TYPE_MOBILE -> NETWORK_MOBILE
            ConnectivityManager.TYPE_ETHERNET -> NETWORK_ETHERNET
            null -> NETWORK_NONE
            else -> NETWORK_OTHER
        }
    }

    /**
     * True when the active network is a cellular one.
     */
    @JvmStatic
    fun isMobileNetwork(cm: ConnectivityManager?): Boolean {
        // A null or offline manager answers false before the transport is looked at.
        if (cm == null || !isNetworkAvailable(cm)) {
            return false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return cm.getNetworkCapabilities(cm.activeNetwork)
                ?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
        }
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.type == ConnectivityManager.TYPE_MOBILE
    }
}

/**
 * Whether the active network is cellular (NetworkUtils.isMobileNetwork).
 */
val ConnectivityManager?.isCellular: Boolean
    get() = NetworkUtils.isMobileNetwork(this)
