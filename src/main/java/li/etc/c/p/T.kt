/*
 * Loads one 32-byte install secret lazily and derives every key from it as HMAC-SHA256(secret,
 * label), so the labels "e", "mc0" and "mc1" give unrelated keys. e and d use the "e" key with
 * AES-GCM and a 128-bit tag, framing the output as a 12-byte nonce followed by the ciphertext and
 * tag. mc derives its key again on every call. The secret and the cipher key are made on first
 * use, so the first call reads or writes the files dir.
 */
package li.etc.c.p

import android.content.Context
import android.util.Base64
import java.io.File
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Protection of the values the app keeps on the device (the login ticket, the cookie jar) and the
 * HMAC of the request signature.
 *
 * All keys come from one per-install secret: 32 random bytes made on first use and kept in the
 * app's files dir. e/d are AES-GCM under a key derived from it (a random nonce in front of the
 * sealed bytes); mc is HMAC-SHA256 under one of two keys derived from it, picked by the flag.
 */
object T {
    private const val SECRET_FILE = "li_etc_c_p.key"
    /**
     * e writes this many nonce bytes in front and d reads the same count back; changing it makes
     * everything sealed earlier unreadable.
     */
    private const val NONCE_SIZE = 12

    private val random = SecureRandom()

    private val secret: ByteArray by lazy { loadSecret() }

    private val cipherKey: SecretKeySpec by lazy { SecretKeySpec(derive("e"), "AES") }

    /**
     * Seals [data]; the result holds the nonce and the sealed bytes, for [d].
     */
    @JvmStatic
    fun e(data: ByteArray): ByteArray {
        // A fresh random nonce on every call, so sealing the same data twice gives different
        // output.
        val nonce = ByteArray(NONCE_SIZE).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, cipherKey, GCMParameterSpec(128, nonce))
        // Output is 12 + data.size + 16 bytes long, so 5 input bytes give 33.
        return nonce + cipher.doFinal(data)
    }

    /**
     * Opens what [e] sealed on this install; anything else fails with a crypto exception.
     */
    @JvmStatic
    fun d(data: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The first 12 bytes are read back as the nonce; a change to any byte fails the tag check
        // in doFinal.
        cipher.init(Cipher.DECRYPT_MODE, cipherKey, GCMParameterSpec(128, data, 0, NONCE_SIZE))
        return cipher.doFinal(data, NONCE_SIZE, data.size - NONCE_SIZE)
    }

    /**
     * HMAC-SHA256 of [data]. [release] picks the key: the release API host has its own.
     */
    @JvmStatic
    fun mc(release: Boolean, data: ByteArray): ByteArray =
        hmac(derive(if (release) "mc1" else "mc0"), data)

    @JvmStatic
    fun base64ToBytes(text: String): ByteArray = Base64.decode(text, Base64.NO_WRAP)

    @JvmStatic
    fun bytesToBase64(data: ByteArray): String = Base64.encodeToString(data, Base64.NO_WRAP)

    /**
     * The secret is the HMAC key and the label bytes are the message, so each label gives a
     * 32-byte value, which is an AES-256 key for "e".
     */
    private fun derive(label: String): ByteArray = hmac(secret, label.toByteArray(Charsets.UTF_8))

    private fun hmac(key: ByteArray, data: ByteArray): ByteArray =
        Mac.getInstance("HmacSHA256").run {
            init(SecretKeySpec(key, "HmacSHA256"))
            doFinal(data)
        }

    // Kept next to the data it protects (files dir), so both are restored or lost together.
    private fun loadSecret(): ByteArray {
        val file = File(application().filesDir, SECRET_FILE)
        // A file of any other length, including a missing one at length 0, is replaced by a new
        // secret, after which nothing sealed earlier opens.
        if (file.length() == 32L) {
            return file.readBytes()
        }
        val bytes = ByteArray(32).also { random.nextBytes(it) }
        file.writeBytes(bytes)
        return bytes
    }

    // The codec is used without a Context in hand (interceptors, stores), so it asks the process
    // for its application.
    private fun application(): Context =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
}
