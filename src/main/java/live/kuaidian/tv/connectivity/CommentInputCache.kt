/*
 * Process-wide singleton that keeps unsent comment input, text and picked image URIs, per uuid
 * string in an LRU cache.
 */
package live.kuaidian.tv.connectivity

import android.net.Uri
import android.text.Editable
import androidx.collection.LruCache

class CommentInputCache private constructor() {
    @JvmField
    val cache = LruCache<String, CommentInput>(50)

    data class CommentInput(val text: Editable?, val images: List<Uri>?)

    fun read(uuid: String): CommentInput? = cache[uuid]

    fun save(uuid: String, text: Editable?, images: List<Uri>?) {
        cache.put(uuid, CommentInput(text, images))
    }

    fun evict(uuid: String) {
        cache.remove(uuid)
    }

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CommentInputCache() }
    }
}
