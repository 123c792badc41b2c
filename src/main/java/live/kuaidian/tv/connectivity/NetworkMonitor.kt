/*
 * Tracks whether the device has a network connection and reacts to changes. The connectivity
 * broadcast receiver, and NetworkStateCallback when used, update the shared connected flag. A new
 * connection runs the registered listeners. A lost connection clears the HTTP client's connection
 * pool in the background through resubscribe. Broadcasts arrive only after register has been
 * called with a context.
 */
package live.kuaidian.tv.connectivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.disposables.Disposable
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import li.etc.skycommons.network.NetworkUtils
import li.etc.skyhttpclient.HttpExecutor
import live.kuaidian.tv.tools.security.RxSchedulers

class NetworkMonitor private constructor() {
    companion object {
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NetworkMonitor() }

        fun getInstance(): NetworkMonitor = instanceLazy.value
    }

    private var connectionDisposable: Disposable? = null

    /**
     * Shared with NetworkStateCallback, which sets it directly.
     */
    val connected = AtomicBoolean()

    /**
     * Last seen network type, used to avoid rerunning listeners for repeated broadcasts about the
     * same connection.
     */
    private val lastNetworkType = AtomicInteger(0)

    /**
     * A synchronized list, and runConnectedListeners also holds the monitor lock while iterating
     * over it.
     */
    private val connectedListeners: MutableList<Function0<Unit>> = Collections.synchronizedList(ArrayList())

    val isConnected: Boolean
        get() = connected.get()

    private fun resetHttpClient() {
        HttpExecutor.clearConnectionPool()
    }

    private fun transformCompletable(observable: Completable): CompletableSource {
        return RxSchedulers.subscribeOnIoObserveMain(observable)
    }

    val networkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val cm  = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val isConnected = NetworkUtils.isNetworkAvailable(cm)
            val type = NetworkUtils.getNetworkType(cm,context)

            // Example: a broadcast for an unchanged type while connected does nothing, but a
            // switch to a different type reruns the listeners even without a disconnect.
            if (isConnected && type != lastNetworkType.get()) {
                lastNetworkType.set(type)
                connected.set(true)
                runConnectedListeners()
            } else if (!isConnected && connected.get()) {
                lastNetworkType.set(type)
                connected.set(false)
                resubscribe()
            }
        }

    }

    fun register(context: Context) {
        context.registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @Synchronized
    internal fun runConnectedListeners() {

        // Listeners run synchronously on the caller's thread.
        if (connectedListeners.isEmpty()) return
        connectedListeners.forEach {
            it.invoke()
        }

    }

    internal fun resubscribe() {
        // Disposes any pending reset so that only the latest one runs.
        connectionDisposable?.dispose()

        // Clearing the pool makes later requests open fresh connections instead of reusing ones
        // from the lost network. Errors are ignored.
        connectionDisposable = Completable.fromAction { resetHttpClient() }
                .compose({ transformCompletable(it) })
                .subscribe( { onSubscribeComplete()}, {err -> ignoreError(err)})
    }

    private fun onSubscribeComplete() {
    }

    private fun ignoreError(err: Throwable) {
        //ignore err
    }

}
