/*
 * A process-wide singleton that maps user uuids to boolean flags, keeping at most 100 and evicting
 * the least recently used. get returns null for a uuid that was never stored or has been evicted.
 */
package live.kuaidian.tv.connectivity

import androidx.collection.LruCache

class UserFlagCache private constructor() {

    private val cache: LruCache<String, Boolean> = LruCache(100)
    fun put(uuid: String, value: Boolean) {
        cache.put(uuid, value)
    }

    operator fun get(uuid: String): Boolean? {
        return cache.get(uuid)
    }

    companion object {
        val instance: UserFlagCache by
        lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            UserFlagCache()
        }
    }
}
