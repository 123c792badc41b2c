/*
 * Tints a drawable with one color or a ColorStateList and returns the wrapped result; a null
 * drawable gives null.
 */
package li.etc.skycommons.view

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

object DrawableTint {
    @JvmStatic
    fun tintDrawable(drawable: Drawable?, color: Int): Drawable? {
        if (drawable == null) return null
        // mutate keeps the tint off other drawables that share this one's state, and wrap lets
        // DrawableCompat tint it on older API levels.
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTint(wrapped, color)
        return wrapped
    }

    @JvmStatic
    fun tintDrawable(drawable: Drawable?, color: ColorStateList): Drawable? {
        if (drawable == null) return null
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTintList(wrapped, color)
        return wrapped
    }
}
