/*
 * Styles a TextView as a button through ShapeHelper. applyStyle turns a numeric style code into a
 * ButtonStyle and sets ShapeHelper's background and pressed colors. innerRadius then applies that
 * style's text appearance, height and text color to the view and installs the drawable that
 * ShapeHelper builds. applyStyle must be called first, because innerRadius reads the lateinit
 * style.
 */
package etc.theme.button

import android.os.Build
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import li.etc.skywidget.button.ShapeHelper

class ThemedButton(button: TextView) : ShapeHelper(button) {
    private val textView = button
    private lateinit var buttonStyle: ButtonStyle

    /**
     * Defaults to code 1, which applyStyle maps to DefaultButtonStyle.
     */
    var styleType: Int = 1

    // Picks the button style for a style type code; unknown codes fall back to the default style
    internal fun applyStyle(style: Int) {
        buttonStyle = when (style) {
            1 -> DefaultButtonStyle()
            2 -> PrimaryButtonStyle()
            3 -> OutlinedButtonStyle()
            4 -> OutlinedTertiaryButtonStyle()
            5 -> TransparentButtonStyle()
            6 -> FlatButtonStyle()
            7 -> SecondaryButtonStyle()
            8 -> TertiaryButtonStyle()
            else -> DefaultButtonStyle()
        }

        backgroundColor = buttonStyle.backgroundColor
        // The stroke is cleared for every style, so even the outlined styles get no border from
        // this class, only their colors.
        strokeColor = null
        strokeWidth = 0f

        pressedColor = buttonStyle.pressedColor
    }

    /**
     * Throws UninitializedPropertyAccessException if applyStyle has not yet set buttonStyle.
     */
    internal fun innerRadius() {
        TextViewCompat.setTextAppearance(textView, buttonStyle.textAppearance)
        textView.minimumHeight = buttonStyle.minHeight
        textView.setTextColor(buttonStyle.textColor)

        // API 21 and later get a ripple background. Older versions get a plain drawable.
        if (Build.VERSION.SDK_INT >= 21) {
            textView.background = createRippleBackground()
        } else {
            // Setting a background drawable can replace the view's padding with the drawable's own
            // padding, so the current padding is saved here and restored after the swap.
            val paddingLeft = textView.paddingLeft
            val paddingTop = textView.paddingTop
            val paddingRight = textView.paddingRight
            val paddingBottom = textView.paddingBottom
            textView.background = createBackground()
            textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        }
    }

    companion object
}
