/*
 * Keeps a process-wide set of discussion IDs marked as deleted. Duplicates are ignored, and
 * readers get the live set rather than a copy.
 */
package live.kuaidian.tv.connectivity

import androidx.collection.ArraySet

object DiscussDeleteRegistry {
    private val discussDeleteIds = ArraySet<String>()

    @JvmStatic
    fun addDiscussDeleteId(discussId: String) {
        discussDeleteIds.add(discussId)
    }

    fun getDiscussDeleteIds(): Set<String> {
        return discussDeleteIds
    }
}
