/*
 * Turns a user list into a uuid-keyed map and skips users without a uuid. A later duplicate uuid
 * replaces the earlier one.
 */
@file:JvmName("UserMapper")

package live.kuaidian.tv.model

import live.kuaidian.tv.connectivity.RelationCache
import live.kuaidian.tv.model.config2.UserProfile

fun List<UserProfile>.toUserMap(): Map<String, UserProfile> {
    val map = mutableMapOf<String, UserProfile>()
    forEach {
        if (it.uuid != null) {
            map[it.uuid] = it
            // As a side effect, this refreshes the cached relation label of a user that is already
            // cached.
            RelationCache.instance.update(it)
        }
    }
    return map
}
