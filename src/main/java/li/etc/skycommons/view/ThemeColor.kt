/*
 * Resolves the current theme's colorPrimaryDark color, or white if the theme does not define it.
 */
package li.etc.skycommons.view

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import com.mobile.auth.R

object ThemeColor {
    /**
     * One shared TypedValue is reused by every lookup, which is why the method is synchronized.
     */
    private val typedValue by lazy { TypedValue() }

    @JvmStatic
    @Synchronized
    fun resolvePrimaryDarkColor(context: Context): Int {
        val found = context.theme.resolveAttribute(
            R.attr.colorPrimaryDark,
            typedValue,
            true,
        )
        return if (found) typedValue.data else Color.WHITE
    }
}
