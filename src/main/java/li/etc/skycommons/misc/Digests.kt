/*
 * Text is hashed as UTF-8 bytes through Digester, which takes a fresh MessageDigest on each call
 * so no digest state is shared between threads. toHex spells out the result.
 */
package li.etc.skycommons.misc

import android.util.Base64
import java.security.MessageDigest

/**
 * Hex digests (upper-case hex digits; callers that need lower case convert) and Base64.
 */
object Digests {
    private val HEX_DIGITS = "0123456789ABCDEF".toCharArray()

    @JvmStatic
    fun sha1Hex(data: ByteArray): String = toHex(Digester.digest(data, "SHA-1"))

    @JvmStatic
    fun sha1Hex(text: String): String = sha1Hex(text.toByteArray(Charsets.UTF_8))

    @JvmStatic
    fun sha256Hex(text: String): String = toHex(Digester.digest(text.toByteArray(Charsets.UTF_8), "SHA-256"))

    @JvmStatic
    fun toHex(bytes: ByteArray): String {
        val chars = CharArray(bytes.size * 2)
        for (i in bytes.indices) {
            // Masking makes the byte unsigned: -1 becomes 255 and gives "FF", and 0x3C gives "3C";
            // each byte always yields exactly two characters.
            val v = bytes[i].toInt() and 0xFF
            chars[i * 2] = HEX_DIGITS[v ushr 4]
            chars[i * 2 + 1] = HEX_DIGITS[v and 0x0F]
        }
        return String(chars)
    }

    /**
     * URL- and file-name-safe Base64 of the UTF-8 text, on one line and without padding.
     */
    @JvmStatic
    fun base64Encode(text: String): String =
        Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
}

/**
 * An unknown algorithm name throws NoSuchAlgorithmException from MessageDigest.getInstance.
 */
object Digester {
    /**
     * The digest of [data] with the named algorithm ("SHA-1", "sha-256", …; the name is not
     * case-sensitive).
     */
    @JvmStatic
    fun digest(data: ByteArray, algorithm: String): ByteArray = MessageDigest.getInstance(algorithm).digest(data)
}
