/*
 * Resolves a hostname on a separate thread so that a caller waits at most two seconds. `lookup`
 * runs a `DnsLookup` on a new thread, joins it with a 2000 ms limit, then reads `list`, which is
 * still null if resolution failed or had not finished.
 */
package live.kuaidian.tv.network.b

import java.net.InetAddress

internal class DnsLookup(private val hostname: String) :
    Runnable {
    /**
     * Set only by the worker thread in `run`, and read by the caller after `join` returns.
     */
    var list: List<InetAddress>? = null
        @Synchronized get
        private set

    override fun run() {
        try {
            // Any exception leaves `list` null, so the caller sees a failure and a timeout the
            // same way.
            list = listOf(*InetAddress.getAllByName(hostname))
        } catch (ignored: Exception) {

        }

    }

    companion object {

        fun lookup(hostname: String): List<InetAddress>? {
            try {
                val query = DnsLookup(hostname)
                val queryThread = Thread(query, "DnsLookup")
                queryThread.start()
                // `join` returns after 2000 ms even if the thread is still resolving, and the
                // thread keeps running; a result that comes later is not seen by this call.
                queryThread.join(2000L)
                return query.list
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }
    }
}
