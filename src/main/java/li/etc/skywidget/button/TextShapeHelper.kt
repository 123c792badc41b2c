/*
 * Builds state-aware backgrounds and text colors for a TextView on top of ShapeHelper's corner
 * radius. resolveColor reads attribute colors and createShape wraps a color in a rounded
 * GradientDrawable. buildColorStateList folds per-state colors into one ColorStateList, giving
 * priority to selected, checked and activated, then pressed, then disabled. createBackground
 * returns the StateListDrawable held in stateDrawable, or a transparent drawable when none is set.
 */
package li.etc.skywidget.button

import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.SparseIntArray
import android.util.StateSet
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

/**
 * Shape handling for a TextView with state drawable support.
 * Extends ShapeHelper with state handling (normal, pressed, disabled, etc.).
 */
internal class TextShapeHelper(val button: TextView) : ShapeHelper(button) {
    /**
     * Captured from the button when the helper is constructed. Later changes to the TextView's
     * colors do not reach it.
     */
    var textColors: ColorStateList = button.textColors
        internal set
    var hasStateTint = false
        internal set
    var stateDrawable: StateListDrawable? = null
        internal set
    var layers = mutableListOf<GradientDrawable>()

    // Track which attributes came from resources vs plain color values
    private val resourceIds = SparseIntArray()
    private val colorValues = SparseIntArray()

    /**
     * Resolves a color value from TypedArray, storing resource IDs and color values per attribute.
     */
    fun resolveColor(ta: TypedArray, index: Int, defaultValue: Int = 0): Int? {
        // Here 0 means no resource. A found id is stored before the comparison and read back on
        // the next line.
        return if (ta.getResourceId(index, 0)
                .also { resId -> if (resId != 0) resourceIds.put(index, resId) } != 0
        ) {
            ContextCompat.getColor(button.context, resourceIds.get(index))
        } else if (ta.hasValue(index)) {
            // defaultValue only applies if the stored value cannot be read as a color. A missing
            // attribute still yields null.
            ta.getColor(index, defaultValue).also { colorValues.put(index, it) }
        } else null
    }

    /**
     * Creates a GradientDrawable with the specified color and current corner radius.
     */
    fun createShape(@ColorInt color: Int): GradientDrawable {
        return GradientDrawable().apply {
            setColor(color)
            // Uses the radius as it is now, without the parent's offset. applyCornerRadius does
            // not reach these shapes.
            cornerRadius = this@TextShapeHelper.cornerRadius
        }
    }

    companion object {
        fun buildColorStateList(
            @ColorInt normalColor: Int,
            @ColorInt selectedColor: Int?,
            @ColorInt checkedColor: Int?,
            @ColorInt activatedColor: Int?,
            @ColorInt pressedColor: Int?,
            @ColorInt disabledColor: Int?,
        ): ColorStateList {
            // Entries are matched first-to-last, so their order decides which color wins when
            // several states hold at once.
            val stateSets: MutableList<IntArray> = mutableListOf()
            val colors = mutableListOf<Int>()

            if (selectedColor != null) {
                stateSets.add(intArrayOf(android.R.attr.state_selected))
                colors.add(selectedColor)
            }
            if (checkedColor != null) {
                stateSets.add(intArrayOf(android.R.attr.state_checked))
                colors.add(checkedColor)
            }
            if (activatedColor != null) {
                stateSets.add(intArrayOf(android.R.attr.state_activated))
                colors.add(activatedColor)
            }

            // A transparent pressed color adds no entry. A translucent one is blended over
            // normalColor into an opaque color. For example, 0x80000000 over 0xFFFFFFFF gives
            // 0xFF7F7F7F.
            if (pressedColor != null && pressedColor != Color.TRANSPARENT) {
                val pressedComposite = if (Color.alpha(pressedColor) < 0xFF) {
                    ColorUtils.compositeColors(pressedColor, normalColor)
                } else pressedColor

                stateSets.add(intArrayOf(android.R.attr.state_pressed))
                colors.add(pressedComposite)
            }

            if (disabledColor != null) {
                stateSets.add(intArrayOf(-android.R.attr.state_enabled))
                colors.add(disabledColor)
            }

            // StateSet.NOTHING matches every state, so it must be last or it would hide every
            // entry after it.
            stateSets.add(StateSet.NOTHING)
            colors.add(normalColor)

            val colorsArray = colors.toIntArray()
            val statesArray = stateSets.toTypedArray()
            return ColorStateList(statesArray, colorsArray)
        }
    }

    /**
     * Returns the stateDrawable, or a transparent drawable when none is set.
     */
    override fun createBackground(): Drawable {
        // Skips the parent's layered background entirely.
        return stateDrawable ?: ColorDrawable(Color.TRANSPARENT)
    }
}
