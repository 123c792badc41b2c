/*
 * Lazily builds shared button heights in pixels and ColorStateList instances for button text,
 * backgrounds, pressed overlays and ripples. Each public val is a getter over a private lazy, so
 * each value is built once on first read and the same instance is returned on every later read.
 * Heights convert dp using the system display metrics rather than an app Context. The pressed,
 * ripple and overlay lists choose their colors by API level on first access.
 */
package etc.theme.button

import android.content.res.ColorStateList
import android.content.res.Resources
import android.os.Build
import android.util.StateSet
import android.util.TypedValue

/**
 * applyDimension multiplies by the system density and toInt truncates, so at density 2.625 the
 * 45dp height is 118.125 and becomes 118 px.
 */
private val largeHeight by lazy {
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f, Resources.getSystem().displayMetrics).toInt()
}

/**
 * At density 3.0 the 30dp height is 90 px.
 */
private val smallHeight by lazy {
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, Resources.getSystem().displayMetrics).toInt()
}

val largeButtonHeight: Int
    get() = largeHeight

val smallButtonHeight: Int
    get() = smallHeight

/**
 * ColorStateList returns the color of the first state set that matches. -state_enabled matches a
 * disabled view, and StateSet.NOTHING matches any state, so it must come last as the fallback.
 */
private val flatTextColorList by lazy {
    ColorStateList(
            arrayOf(intArrayOf(-android.R.attr.state_enabled), StateSet.NOTHING),
            intArrayOf(0x33FFFFFF, 0xFF22CE2B.toInt())
    )
}

val flatTextColor: ColorStateList
    get() = flatTextColorList

private val contrastTextColorList by lazy {
    ColorStateList(
            arrayOf(intArrayOf(-android.R.attr.state_enabled), StateSet.NOTHING),
            intArrayOf(0x33FFFFFF, 0xFFFFFFFF.toInt())
    )
}

val contrastTextColor: ColorStateList
    get() = contrastTextColorList

/**
 * Both entries are 0x33FFFFFF, so this color is the same whether or not the view is enabled.
 */
private val disabledBackgroundColorList by lazy {
    ColorStateList(
            arrayOf(intArrayOf(-android.R.attr.state_enabled), StateSet.NOTHING),
            intArrayOf(0x33FFFFFF, 0x33FFFFFF)
    )
}

val disabledBackgroundColor: ColorStateList
    get() = disabledBackgroundColorList

private val pressedAccentColorList by lazy {
    // On Lollipop and above both entries are equal, so the color is constant. Below Lollipop the
    // fallback is 0x00000000 (alpha 0), so the color only shows while pressed. The lists below
    // follow the same split.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_pressed), StateSet.NOTHING),
                intArrayOf(0xFFB9B7B7.toInt(), 0xFFB9B7B7.toInt()))
    } else {
        ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_pressed), StateSet.NOTHING),
                intArrayOf(0x80B9B7B7.toInt(), 0x00000000))
    }
}

val pressedAccentColor: ColorStateList
    get() = pressedAccentColorList

/**
 * Uses the same API split: a constant 0x26E5E5E5 on Lollipop and above, and 0x26FFFFFF only when
 * pressed below it.
 */
private val rippleColorList by lazy {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_pressed), StateSet.NOTHING),
                intArrayOf(0x26E5E5E5, 0x26E5E5E5))
    } else {
        ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_pressed), StateSet.NOTHING),
                intArrayOf(0x26FFFFFF, 0x00000000))
    }
}

val rippleColor: ColorStateList
    get() = rippleColorList

/**
 * Uses the same API split as pressedAccentColorList, with different colors in each branch.
 */
private val pressedBackgroundColorList by lazy {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_pressed), StateSet.NOTHING),
                intArrayOf(0xFF19761E.toInt(), 0xFF19761E.toInt()))
    } else {
        ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_pressed), StateSet.NOTHING),
                intArrayOf(0xFF43AF49.toInt(), 0x00000000))
    }
}

val pressedBackgroundColor: ColorStateList
    get() = pressedBackgroundColorList

/**
 * Uses the same API split, and the pressed alpha differs by branch: 0x33 on Lollipop and above,
 * 0x1A below.
 */
private val pressedOverlayColorList by lazy {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_pressed), StateSet.NOTHING),
                intArrayOf(0x33BDBDBD, 0x33BDBDBD))
    } else {
        ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_pressed), StateSet.NOTHING),
                intArrayOf(0x1ABDBDBD, 0x00000000))
    }
}

val pressedOverlayColor: ColorStateList
    get() = pressedOverlayColorList


/**
 * Order matters because the first match wins. A pressed view gets 0xFF43AF49 before the enabled
 * check runs, a disabled view that is not pressed gets 0x33FFFFFF, and any other view gets
 * 0xFF22CE2B.
 */
private val pressedTextColorList by lazy {
    ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf(-android.R.attr.state_enabled), StateSet.NOTHING),
            intArrayOf(0xFF43AF49.toInt(), 0x33FFFFFF, 0xFF22CE2B.toInt())
    )
}

val pressedTextColor: ColorStateList
    get() = pressedTextColorList

private val inverseTextColorList by lazy {
    ColorStateList(
            arrayOf(intArrayOf(-android.R.attr.state_enabled), StateSet.NOTHING),
            intArrayOf(0x33FFFFFF, 0xFF000000.toInt()))
}

val inverseTextColor: ColorStateList
    get() = inverseTextColorList

/**
 * Holds the same two colors as flatTextColorList.
 */
private val blackTextColorList by lazy {
    ColorStateList(
            arrayOf(intArrayOf(-android.R.attr.state_enabled), StateSet.NOTHING),
            intArrayOf(0x33FFFFFF, 0xFF22CE2B.toInt()))
}

val blackTextColor: ColorStateList
    get() = blackTextColorList

/**
 * Holds the same two colors as contrastTextColorList.
 */
private val secondaryTextColorList by lazy {
    ColorStateList(
            arrayOf(intArrayOf(-android.R.attr.state_enabled), StateSet.NOTHING),
            intArrayOf(0x33FFFFFF, 0xFFFFFFFF.toInt()))
}

val secondaryTextColor: ColorStateList
    get() = secondaryTextColorList
