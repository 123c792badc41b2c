/*
 * Replaces the User-Agent header of each request with the device's user-agent string. If that
 * string is null or empty, the request goes through unchanged.
 */
package live.kuaidian.tv.network.c

import live.kuaidian.tv.connectivity.DeviceInfo
import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val userAgent = DeviceInfo.getInstance().userAgent
        val request = chain.request().newBuilder().also { rb ->
            if (!userAgent.isNullOrEmpty()) {
                // Removing the header first leaves the request with exactly one User-Agent header.
                rb.removeHeader("User-Agent").addHeader("User-Agent", userAgent)
            }
        }.build()

        return chain.proceed(request)
    }
}
