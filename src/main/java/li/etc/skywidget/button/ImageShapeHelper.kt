/*
 * Builds state-aware backgrounds for an ImageView on top of ShapeHelper's corner radius.
 * resolveColor reads colors from a TypedArray and createShape turns a color into a rounded
 * GradientDrawable. buildColorStateList folds the per-state colors into one ColorStateList.
 * createBackground returns whatever StateListDrawable has been put in stateDrawable, and a
 * transparent drawable until then.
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
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

/**
 * Shape handling for an ImageView with state drawable support.
 * Extends ShapeHelper with state handling (normal, pressed, disabled, etc.).
 */
internal class ImageShapeHelper(
    val imageView: ImageView
) : ShapeHelper(imageView) {
    var hasStateTint = false
        internal set
    var stateDrawable: StateListDrawable? = null
        internal set
    var layers = mutableListOf<GradientDrawable>()

    // Track which attributes came from resources
    private val resourceIds = SparseIntArray()
    private val colorValues = SparseIntArray()

    /**
     * Resolves a color value from TypedArray, storing resource IDs and color values per attribute.
     */
    fun resolveColor(ta: TypedArray, index: Int): Int? {
        // getResourceId gives -1 when the attribute is not a resource reference. The also records
        // any real id in resourceIds before the comparison, so the branch below reads it back.
        return if (ta.getResourceId(index, -1)
                .also { resId -> if (resId != -1) resourceIds.put(index, resId) } != -1
        ) {
            ContextCompat.getColor(imageView.context, resourceIds.get(index))
        } else if (ta.hasValue(index)) {
            // Literal colors are kept in colorValues under the attribute index. An attribute
            // absent from the TypedArray yields null, not 0.
            ta.getColor(index, 0).also { colorValues.put(index, it) }
        } else null
    }

    /**
     * Creates a GradientDrawable with the specified color and current corner radius.
     */
    fun createShape(@ColorInt color: Int): GradientDrawable {
        return GradientDrawable().apply {
            setColor(color)
            // Takes the radius current at call time, without the parent's offset.
            // applyCornerRadius does not update shapes made here.
            cornerRadius = this@ImageShapeHelper.cornerRadius
        }
    }

    companion object {
        internal fun buildColorStateList(
            @ColorInt normalColor: Int,
            @ColorInt selectedColor: Int?,
            @ColorInt checkedColor: Int?,
            @ColorInt activatedColor: Int?,
            @ColorInt pressedColor: Int?,
            @ColorInt disabledColor: Int?,
        ): ColorStateList {
            // ColorStateList uses the first entry whose states all match, so the order below sets
            // priority. For example, a view that is both selected and pressed shows selectedColor.
            // A null color adds no entry.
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
            if (pressedColor != null) {
                stateSets.add(intArrayOf(android.R.attr.state_pressed))
                colors.add(pressedColor)
            }

            if (disabledColor != null) {
                // A negated attribute matches when that state is absent, so this applies to
                // disabled views not caught by an earlier entry.
                stateSets.add(intArrayOf(-android.R.attr.state_enabled))
                colors.add(disabledColor)
            }

            // The empty set matches any state, so normalColor must stay last as the fallback.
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
        // Does not call the parent, so the parent's tinted background and pressed layers are never
        // built on this path.
        return stateDrawable ?: ColorDrawable(Color.TRANSPARENT)
    }
}
