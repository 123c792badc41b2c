/*
 * Signs each request that passes through this interceptor. It builds a canonical request from the
 * method, the encoded path, the sorted and encoded query, a timestamp header and the SHA-256 hash
 * of the body. It hashes that canonical request and joins the hash with a "KD1" tag, the timestamp
 * and a secret taken from the app's signing certificate. That string and a host flag go to `T.mc`,
 * and the hex result is sent in the Authorization header. The body is read into memory and resent
 * as a byte copy.
 */
package live.kuaidian.tv.network.c

import android.content.pm.PackageManager
import android.os.Build
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale
import li.etc.c.p.T
import li.etc.skycommons.misc.Digester
import li.etc.skycommons.misc.Digests
import live.kuaidian.tv.App
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer

class SignInterceptor : Interceptor {

    /**
     * Computed once, on first use: the SHA-1 hex of the first signer's certificate, or an empty
     * string when the package reports no signers.
     */
    private val appSecret: String by lazy {
        val signature = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            App.context.packageManager.getPackageInfo("live.kuaidian.tv", PackageManager.GET_SIGNING_CERTIFICATES)
                .signingInfo?.apkContentsSigners
        } else {
            @Suppress("DEPRECATION") App.context.packageManager.getPackageInfo(
                "live.kuaidian.tv",
                PackageManager.GET_SIGNATURES
            ).signatures
        }
        if (signature.isNullOrEmpty()) {
            ""
        } else {
            Digests.sha1Hex(signature[0].toByteArray())
        }
    }
    /**
     * True only for that exact host name; the flag is passed to `T.mc` with the string to sign.
     */
    private val hostMatcher: (String) -> Boolean = { host -> host == "api.service.example" }

    companion object {
        private const val xtsKey: String = "X-Crucio-Timestamp"

        /**
         * Writes the whole body into a buffer; any exception yields an empty array, so both the
         * hash and the resent body are then empty.
         */
        private fun readBody(body: RequestBody): ByteArray {
            return try {
                val buffer = Buffer()
                body.writeTo(buffer)
                buffer.readByteArray()
            } catch (e: Exception) {
                byteArrayOf()
            }
        }

        /**
         * URL编码路径部分
         */
        private fun encodePath(path: List<String>): String {
            val sb = StringBuilder()
            for (part in path) {
                sb.append("/")
                // `URLEncoder` uses form encoding, so a segment "a b" becomes "/a+b"; a root URL,
                // whose path segments are [""], gives "/".
                sb.append(URLEncoder.encode(part, "UTF-8"))
            }
            return sb.toString()
        }

        /**
         * URL编码query部分
         */
        private fun encodeQuery(query: String?): String {
            if (query.isNullOrEmpty()) {
                return ""
            }
            // 拆分query部分
            val params = mutableListOf<Pair<String, String>>()
            var start = 0
            // Using <= lets a trailing '&' add an empty pair: "a=1&" gives ("a","1") and ("",""),
            // which sort to "=&a=1".
            while (start <= query.length) {
                var end = query.indexOf('&', start)
                if (end == -1) {
                    end = query.length
                }
                val key: String
                val value: String
                val index = query.indexOf('=', start)
                // An '=' beyond the next '&' belongs to a later parameter, so "a&b=1" gives
                // ("a","") and ("b","1").
                if (index == -1 || index > end) {

                    key = query.substring(startIndex = start, endIndex = end)
                    value = ""

                } else {
                    key = query.substring(startIndex = start, endIndex = index)
                    // The value keeps everything after the first '=', so "a=b=c" gives key "a" and
                    // value "b=c".
                    value = query.substring(startIndex = index + 1, endIndex = end)
                }
                params.add(key to value)
                start = end + 1
            }
            // 排序参数
            params.sortWith(compareBy({ it.first }, { it.second }))
            // URL编码
            val sb = StringBuilder()
            for ((idx, param) in params.withIndex()) {
                if (idx > 0) {
                    sb.append('&')
                }
                try {
                    val key = URLEncoder.encode(param.first, "UTF-8")
                    val value = URLEncoder.encode(param.second, "UTF-8")
                    // Only values get this extra step: an '=' encodes to %3D and then becomes
                    // %253D, so value "b=c" is written as "b%253Dc".
                    sb.append(key).append("=").append(value.replace("%3D", "%253D"))
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
            return sb.toString()
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val timesString = System.currentTimeMillis().toString()
        val original = chain.request()

        // Without a body, the hash is that of an empty string and null is passed on as the body.
        val (bodyHash, body) = original.body()?.let { oldBody ->
            val mediaType = oldBody.contentType()
            val content = readBody(oldBody)
            // The bytes are wrapped in a new body with the same media type, so the request can
            // still send its content after `readBody` has read it.
            val newBody = RequestBody.create(mediaType, content)
            val digest = Digests.toHex(Digester.digest(content, "sha-256"))
            digest.lowercase(Locale.ENGLISH) to newBody
        } ?: (Digests.sha256Hex("").lowercase(Locale.ENGLISH) to null)

        // 生成规范请求
        val method = original.method()
        val canonicalPath = encodePath(original.url().pathSegments())
        val canonicalQuery = encodeQuery(original.url().query())
        // The header name is lowercased only inside the canonical string; the real header keeps
        // its original case.
        val canonicalHeader = "${xtsKey.lowercase(Locale.ENGLISH)}:$timesString"
        // Five fields joined by newlines; changing any field or their order changes the resulting
        // signature.
        val canonicalRequest = "$method\n$canonicalPath\n$canonicalQuery\n$canonicalHeader\n$bodyHash"

        // 生成签名数据
        val toSign = StringBuilder()
            .appendLine("KD1")
            .appendLine(timesString)
            .appendLine(appSecret)
            .append(Digests.sha256Hex(canonicalRequest).lowercase(Locale.ENGLISH))
            .toString()
        val hmac = T.mc(hostMatcher(original.url().host()), toSign.toByteArray())
        val digest = Digests.toHex(hmac).lowercase(Locale.ENGLISH)

        // 添加生成后的Header
        val builder = chain.request().newBuilder()
        // Carries the same timestamp string that was signed.
        builder.addHeader(xtsKey, timesString)
        builder.addHeader("Authorization", "KD1 Credential=10001, Signature=$digest")
        // Puts back the byte copy of the body, or null when there was none.
        builder.method(original.method(), body)

        return chain.proceed(builder.build())
    }
}
