/*
 * Implements the OkHttp `Dns` interface by trying three sources in order: the time-limited
 * `DnsLookup`, then an HTTP DNS query through the Qiniu `DnsManager` with a `DnspodEnterprise`
 * resolver, then `Dns.SYSTEM`. Only the HTTP DNS step is cached, and only for one hostname at a
 * time, with the entry dropped after ten minutes of uptime or when another host is asked for. All
 * callers share that cache through the singleton `instance`.
 */
package live.kuaidian.tv.network.b

import android.os.SystemClock
import com.qiniu.android.dns.DnsManager
import com.qiniu.android.dns.Domain
import com.qiniu.android.dns.NetworkInfo
import com.qiniu.android.dns.http.DnspodEnterprise
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns

class DnsResolver private constructor() : Dns {
    companion object {
        /**
         * 延迟初始化
         */
        private val instanceLazy: Lazy<DnsResolver> = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DnsResolver()
        }

        /**
         * 获取单例
         */
        val instance: DnsResolver
            get() = instanceLazy.value
    }

    /**
     * The `DnsManager` is built only on the first cache refill that reaches the HTTP DNS query.
     */
    private val qiniuResolver: Lazy<DnsManager> = lazy {
        DnsManager(
            NetworkInfo.normal,
            arrayOf(
                DnspodEnterprise(
                    "YOUR_DNSPOD_ID",
                    "YOUR_DNSPOD_KEY"
                )
            )
        )
    }

    /**
     * The cache holds one list for the hostname of the last refill, not one list per host.
     */
    private val cachedAddresses: MutableList<InetAddress> = mutableListOf()
    private var cachedHostname: String? = null
    private var lastLookupTime: Long = 0

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String?): List<InetAddress> {
        if (hostname == null) {
            throw UnknownHostException("hostname == null")
        }
        // A non-empty result here returns at once and never touches the cache or its timer.
        DnsLookup.lookup(hostname)?.let { addresses ->
            if (addresses.isNotEmpty()) {
                "默认 DnsLookup 成功 $hostname"
                return addresses
            }
        }
        // 定时清理缓存
        val current = SystemClock.uptimeMillis()
        // The cache is cleared when more than 600000 ms of uptime have passed or the host differs;
        // for example, alternating requests for hosts a and b clear it on every call.
        if (current - lastLookupTime > 10 * 60 * 1000 || hostname != cachedHostname) {
            cachedAddresses.clear()
        }
        if (cachedAddresses.isEmpty()) { // 缓存为空
            // The time and host are recorded before the query, so an empty result still counts as
            // a refill; the next call tries again because the cache stays empty.
            lastLookupTime = SystemClock.uptimeMillis()
            cachedHostname = hostname

            try {
                val proxyHost = System.getProperty("http.proxyHost")
                val proxyPort: Int = System.getProperty("http.proxyPort")?.toIntOrNull() ?: -1
                // HTTP DNS is used only when no proxy is configured; a missing host or an
                // unparsable port such as "abc" (which gives -1) both count as no proxy.
                if (proxyHost.isNullOrEmpty() || proxyPort == -1) { // 使用Dns服务
                    val record = Domain(hostname)
                    // A null or empty answer leaves the cache empty, so the lookup falls through
                    // to `Dns.SYSTEM`.
                    qiniuResolver.value.queryInetAdress(record)?.let { addresses ->
                        if (addresses.isNotEmpty()) {
                            cachedAddresses.addAll(addresses)
                        }
                    }
                    "HttpDns 查询成功 $hostname"
                }
            } catch (e: Exception) {
            }
        }
        if (cachedAddresses.isNotEmpty()) {
            // Returns a copy, so the caller does not hold the shared mutable list.
            return cachedAddresses.toList()
        }
        // 交个系统执行解析
        return Dns.SYSTEM.lookup(hostname)
    }
}
