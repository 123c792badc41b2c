package live.kuaidian.tv.connectivity

import android.net.Uri
import android.text.Editable
import androidx.collection.LruCache

/**
 * Holds unsent comment text and images per key, keeping the 50 most recently used.
 */
class CommentInputCache private constructor() {
    @JvmField
    val cache = LruCache<String, CommentInput>(50)

    data class CommentInput(val text: Editable?, val images: List<Uri>?)

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CommentInputCache() }
    }
}
