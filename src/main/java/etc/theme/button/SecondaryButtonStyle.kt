/*
 * Default style whose background and pressed colors are declared final.
 */
package etc.theme.button

open class SecondaryButtonStyle : DefaultButtonStyle() {

    final override val backgroundColor get() = disabledBackgroundColor

    final override val pressedColor get() = rippleColor
}
