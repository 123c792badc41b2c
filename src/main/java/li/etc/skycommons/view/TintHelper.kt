/*
 * Forwards ColorStateList tinting to DrawableTint unchanged, so a null drawable still yields null.
 */
package li.etc.skycommons.view

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

object TintHelper {
    @JvmStatic
    fun tintDrawable(drawable: Drawable?, color: ColorStateList): Drawable? {
        return DrawableTint.tintDrawable(drawable, color)
    }
}
