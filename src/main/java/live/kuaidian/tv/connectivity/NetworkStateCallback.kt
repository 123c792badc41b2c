/*
 * Forwards ConnectivityManager network callbacks to NetworkMonitor. onAvailable sets the connected
 * flag and runs the listeners, while onLost and onUnavailable clear the flag and reset the HTTP
 * connection pool. Unlike the broadcast receiver, it never consults lastNetworkType.
 */
package live.kuaidian.tv.connectivity

import android.net.ConnectivityManager
import android.net.Network

class NetworkStateCallback(private val monitor: NetworkMonitor) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        monitor.connected.set(true)
        monitor.runConnectedListeners()
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        monitor.connected.set(false)
        monitor.resubscribe()
    }

    override fun onUnavailable() {
        super.onUnavailable()
        monitor.connected.set(false)
        monitor.resubscribe()
    }
}
