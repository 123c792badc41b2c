/*
 * Holds a Bundle that takeBundle returns once, leaving null behind.
 */
package live.kuaidian.tv.tools.feedback

import android.os.Bundle

data class OnceBundle(
        @JvmField var onceBundle: Bundle? = null
) {
    fun takeBundle(): Bundle? = onceBundle.also { onceBundle = null }
}
