package li.etc.skywidget.button

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

import li.etc.skycommons.view.DrawableTint

/**
 * Helper class for managing TextButton compound drawables (left/right icons) and text layout.
 */
@Suppress("MemberVisibilityCanBePrivate")
class TextButtonHelper(internal val button: TextView) {

    // Left drawable state
    internal var leftIcon: Drawable? = null
    internal var iconTint: ColorStateList? = null
    internal var iconWidth = 0
    internal var iconHeight = 0
    internal var leftInset = 0
    internal var leftIconResId = 0

    // Right drawable state
    internal var rightIcon: Drawable? = null
    internal var rightIconTint: ColorStateList? = null
    internal var rightIconWidth = 0
    internal var rightIconHeight = 0
    internal var rightInset = 0
    internal var rightIconResId = 0

    // Layout state
    internal var textAutoCenter = true
    internal var includeFontPadding = false
    internal var iconGravity = 1
    internal var iconMode = 1
    internal var disableIcon = false

    // Tint resource for state-based color
    internal var iconTintResId: Int? = 0
    internal var rightIconTintResId: Int? = 0

    /**
     * Loads a drawable from resource ID, or returns null if resId is null or 0.
     */
    fun loadDrawable(resId: Int?): Drawable? {
        // Both null and 0 mean no drawable.
        if (resId == null || resId == 0) return null
        return ContextCompat.getDrawable(button.context, resId)
    }

    /**
     * Sets the left icon drawable with optional size and tint.
     */
    fun setIcon(icon: Drawable?, width: Int, height: Int, tint: ColorStateList?) {
        // A directly supplied drawable replaces any resource-based icon, so the stored resource id
        // is cleared.
        leftIconResId = 0
        leftIcon = icon
        // Zero or negative sizes keep the previous size rather than resetting it.
        if (width > 0) iconWidth = width
        if (height > 0) iconHeight = height
        // A null tint keeps the existing tint; it cannot clear it through this method.
        if (tint != null) {
            iconTint = tint
            // An explicit tint takes precedence over a tint resource.
            iconTintResId = 0
        }
        applyIcons()
    }

    /**
     * Sets the right icon drawable.
     */
    fun setRightIcon(icon: Drawable?) {
        rightIconResId = 0
        rightIcon = icon
        applyIcons()
    }

    /**
     * Applies tinting and sets compound drawables for both icons.
     * Does nothing when icons are disabled.
     */
    fun applyIcons() {
        // While disabled, compound drawables are left exactly as they were.
        if (disableIcon) return

        val tint = iconTint
        var left = if (tint != null) DrawableTint.tintDrawable(leftIcon, tint) else leftIcon
        left = left?.apply {
            // Sizes of 0 fall back to the drawable's own intrinsic size.
            val w = if (iconWidth > 0) iconWidth else intrinsicWidth
            val h = if (iconHeight > 0) iconHeight else intrinsicHeight
            // The inset shifts the icon horizontally without changing its width.
            setBounds(leftInset, 0, w + leftInset, h)
        }

        val rightTint = rightIconTint
        var right = if (rightTint != null) DrawableTint.tintDrawable(rightIcon, rightTint) else rightIcon
        right = right?.apply {
            val w = if (rightIconWidth > 0) rightIconWidth else intrinsicWidth
            val h = if (rightIconHeight > 0) rightIconHeight else intrinsicHeight
            setBounds(rightInset, 0, w + rightInset, h)
        }

        // Relative drawables, so the left icon sits at start and the right at end under RTL
        // layouts.
        TextViewCompat.setCompoundDrawablesRelative(button, left, null, right, null)
    }

    companion object
}
