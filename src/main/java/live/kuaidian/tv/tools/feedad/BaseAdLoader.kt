/*
 * Holds the Activity and Lifecycle shared by ad loaders, plus a lazily created SecureRandom and a
 * pixel-to-dp helper.
 */
package live.kuaidian.tv.tools.feedad

import android.app.Activity
import android.content.res.Resources
import androidx.lifecycle.Lifecycle
import java.security.SecureRandom

open class BaseAdLoader(val context: Activity, val lifecycle: Lifecycle) {

    companion object {
        fun toDp(px: Float): Float {
            val density = Resources.getSystem().displayMetrics.density.let {
                if (it <= 0f) 1f else it
            }
            // For example, 300px at density 2 gives 150.5; a non-positive density is treated as 1.
            return px / density + 0.5f
        }
    }

    val random = lazy { SecureRandom() }
}
