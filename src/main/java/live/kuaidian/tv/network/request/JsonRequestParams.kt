/*
 * Supplies request parameters as a fastjson JSONObject. Every Map member it overrides simply calls
 * the parent, and put is the only override that changes behaviour, because it drops null values.
 */
package live.kuaidian.tv.network.request

import com.alibaba.fastjson.JSONObject

/**
 * Request parameters backed by a fastjson [JSONObject]. Null values are not stored.
 */
class JsonRequestParams : JSONObject() {
    override fun containsKey(key: String): Boolean {
        return super.containsKey(key)
    }

    override fun get(key: String): Any? {
        return super.get(key)
    }

    override val entries: MutableSet<MutableMap.MutableEntry<String, Any>>
        get() {
            return super.entries
        }

    override val keys: MutableSet<String>
        get() {
            return super.keys
        }

    override fun getOrDefault(key: String, defaultValue: Any?): Any? {
        return super.getOrDefault(key, defaultValue)
    }

    override val size: Int
        get() {
            return super.size
        }

    override val values: MutableCollection<Any>
        get() {
            return super.values
        }

    override fun remove(key: String): Any? {
        return super.remove(key)
    }

    override fun remove(key: String, value: Any?): Boolean {
        return super.remove(key, value)
    }

    /**
     * A null value returns null without touching the map. So putting null on a key that already
     * holds a value keeps the old value instead of removing it.
     */
    override fun put(key: String, value: Any?): Any? {
        if (value == null) {
            return null
        } else {
            return super.put(key, value)
        }
    }
}
