/*
 * Describes a button's look: text appearance, minimum height, and its background, pressed and text
 * colors.
 */
package etc.theme.button

import android.content.res.ColorStateList

interface ButtonStyle {

    val textAppearance: Int

    val minHeight: Int

    val backgroundColor: ColorStateList

    val pressedColor: ColorStateList

    val textColor: ColorStateList
}
