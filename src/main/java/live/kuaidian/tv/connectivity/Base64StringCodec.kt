/*
 * Persistent cookie jar that stores each value as the Base64 of T.e applied to its bytes and reads
 * it back through T.d; one lazily built shared instance uses the app context.
 */
package live.kuaidian.tv.connectivity

import android.content.Context
import li.etc.c.p.T
import li.etc.skyhttpclient.cookie.PersistentCookieJar
import live.kuaidian.tv.App

/**
 * @description About 持久化值的编解码：经 T 处理后以 Base64 保存
 */
class Base64StringCodec(context: Context) :
    PersistentCookieJar(context) {

    override fun decodeValue(value: String): String {
        return String(T.d(T.base64ToBytes(value)))
    }

    override fun encodeValue(value: String): String {
        return T.bytesToBase64(T.e(value.toByteArray()))
    }

    companion object {
        /**
         * Built once, on the first getInstance call, under a lock.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            Base64StringCodec(App.context)
        }

        fun getInstance(): Base64StringCodec = instanceLazy.value
    }
}
