/*
 * Holds relation labels keyed by user uuid, derived from a profile's follower and following flags,
 * in a process-wide singleton. update never adds entries, so new labels reach the cache only
 * through direct writes to the public cache field, and relation reads them back.
 */
package live.kuaidian.tv.connectivity

import androidx.collection.LruCache
import live.kuaidian.tv.model.config2.UserProfile

class RelationCache private constructor() {

    /**
     * The default entry size is 1, so this keeps at most 100 labels and evicts the least recently
     * used one.
     */
    val cache: LruCache<String, String> = LruCache(100)

    fun relation(userUuid: String): String? {
        return cache[userUuid]
    }

    /** Refreshes the label of a user only if it is already cached. */
    fun update(user: UserProfile?) {
        if (user == null) return
        val relation = buildRelationLabel(user) ?: return
        // This get also marks the entry as recently used, and a missing entry stays missing.
        if (cache[user.uuid] != null) {
            cache.put(user.uuid, relation)
        }
    }

    companion object {
        val instance: RelationCache by
        lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RelationCache()
        }

        fun buildRelationLabel(user: UserProfile?): String? {
            if (user == null) {
                return null
            }
            return computeRelationLabel(user.isFollower, user.isFollowing)
        }

        private fun computeRelationLabel(isFollower: Boolean?, isFollowing: Boolean?): String? {
            // Example: isFollowing true with isFollower false gives followed, and isFollowing
            // false gives not_followed whatever isFollower is. Either flag null gives null, which
            // makes update return early.
            if (isFollower != null && isFollowing != null) {
                return if (isFollowing) {
                    if (isFollower) {
                        "friend"
                    } else {
                        "followed"
                    }
                } else {
                    "not_followed"
                }
            }
            return null
        }
    }
}
