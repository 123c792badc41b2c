package li.etc.unicorn.tools

import android.util.Log

object Logger {
    private const val TAG = "Unicorn"

    /**
     * Ids that many devices share (the emulator's broken ANDROID_ID and the like) do not identify
     * a device.
     */
    private val invalidIds = setOf("9774d56d682e549c", "0123456789abcdef", "unknown", "null")

    @JvmStatic
    fun d(message: String) {
        Log.d(TAG, message)
    }

    @JvmStatic
    fun i(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun w(message: String) {
        Log.w(TAG, message)
    }

    @JvmStatic
    fun log(message: Any) {
        if (message is Throwable) {
            Log.d(TAG, message.toString(), message)
        } else {
            Log.d(TAG, message.toString())
        }
    }

    @JvmStatic
    fun logError(throwable: Throwable) {
        Log.e(TAG, throwable.toString(), throwable)
    }

    /**
     * True for an id that is not blank, not a known shared value and not one repeated character
     * (such as all zeros).
     */
    @JvmStatic
    fun isValidId(id: String?): Boolean {
        if (id.isNullOrBlank()) {
            return false
        }
        if (id.lowercase() in invalidIds) {
            return false
        }
        return id.any { it != id[0] }
    }
}
