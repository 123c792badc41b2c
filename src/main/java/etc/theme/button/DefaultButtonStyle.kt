/*
 * Large-text, large-height button style whose colors come from shared theme values; the Primary,
 * Outlined and Secondary styles extend it and override only some of these values.
 */
package etc.theme.button

import com.theme.resources.ResourceIds

open class DefaultButtonStyle : ButtonStyle {

    override val textAppearance: Int get() = ResourceIds.Style.buttonTextLarge

    override val minHeight: Int get() = largeButtonHeight

    override val backgroundColor get() = flatTextColor

    override val pressedColor get() = pressedBackgroundColor

    override val textColor get() = inverseTextColor
}
