/*
 * Builds a solid background drawable with an optional pressed colour, and returns null when the
 * base colour is null or transparent. On API 21 and above the pressed colour becomes a ripple over
 * the base colour; below that it becomes the pressed entry of a StateListDrawable.
 */
package li.etc.skywidget

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.StateSet

import androidx.core.graphics.ColorUtils

object BackgroundDrawables {

    @JvmStatic
    fun createBackground(color: Int?, pressedColor: Int?): Drawable? {
        if (null == color || Color.TRANSPARENT == color) return null
        var pc = pressedColor
        if (Build.VERSION.SDK_INT >= 21) {
            if (null != pressedColor && Color.TRANSPARENT != pressedColor) {
                // The ripple alpha is doubled and capped at 255, so alpha 64 becomes 128 and alpha
                // 200 becomes 255.
                val c =
                    ColorUtils.setAlphaComponent(
                        pressedColor,
                        Math.min(Color.alpha(pressedColor) * 2, 255)
                    )
                val colorList = ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_pressed),
                        StateSet.NOTHING
                    ),
                    intArrayOf(c, c)
                )
                // The white mask only limits the ripple to the drawable's bounds; its colour is
                // not drawn.
                return RippleDrawable(colorList, ColorDrawable(color), ColorDrawable(Color.WHITE))
            } else {
                return ColorDrawable(color)
            }
        } else {
            // A translucent pressed colour is blended over the base colour. An opaque pressed
            // colour passes through unchanged via pc.
            if (null != pressedColor && Color.TRANSPARENT != pressedColor && Color.alpha(pressedColor) < 255) {
                pc = ColorUtils.compositeColors(pressedColor, color)
            }

            if (null != pc && Color.TRANSPARENT != pc) {
                // The pressed state must be added before StateSet.NOTHING, because NOTHING matches
                // every state and the first matching entry wins.
                return StateListDrawable().apply {
                    addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(pc))
                    addState(StateSet.NOTHING, ColorDrawable(color))
                }
            } else {
                return ColorDrawable(color)
            }
        }
    }
}
