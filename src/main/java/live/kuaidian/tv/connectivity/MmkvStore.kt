/*
 * Wraps the default MMKV instance in static typed setters and getters so that Java callers can use
 * them without an instance. Each getter returns a fixed fallback when the key is absent: null for
 * strings, 0 for numbers and false for booleans. LogoutKeys only holds four key names, and
 * removing them is left to callers, for example through remove.
 */
package live.kuaidian.tv.connectivity

import com.tencent.mmkv.MMKV

object MmkvStore {

    /**
     * Opened on first use; requireNotNull throws IllegalArgumentException if no default instance
     * comes back, so every method here then fails that way.
     */
    private val mmkv: MMKV by lazy {
        requireNotNull(MMKV.defaultMMKV())
    }

    @JvmStatic
    fun remove(key: String) {
        mmkv.removeValueForKey(key)
    }

    @JvmStatic
    fun setString(key: String, value: String) {
        mmkv.putString(key, value)
    }

    @JvmStatic
    fun getString(key: String): String? {
        return mmkv.getString(key, null)
    }

    @JvmStatic
    fun setInt(key: String, value: Int) {
        mmkv.putInt(key, value)
    }

    @JvmStatic
    fun getInt(key: String): Int {
        // A stored 0 and a missing key both return 0, and a caller cannot tell them apart.
        return mmkv.getInt(key, 0)
    }

    @JvmStatic
    fun setLong(key: String, value: Long) {
        mmkv.putLong(key, value)
    }

    @JvmStatic
    fun getLong(key: String): Long {
        return mmkv.getLong(key, 0L)
    }

    @JvmStatic
    fun setBoolean(key: String, value: Boolean) {
        mmkv.putBoolean(key, value)
    }

    @JvmStatic
    fun getBoolean(key: String): Boolean {
        return mmkv.getBoolean(key, false)
    }

    object LogoutKeys {
        val LOGOUT_CLEAR_KEYS: Array<String> = arrayOf(
            "ticket", "user_info", "user_setting",
            "user_balance"
        )
    }
}
