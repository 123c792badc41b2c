/*
 * Default-sized style with outline colors declared final, so subclasses can change only text
 * appearance and height.
 */
package etc.theme.button

open class OutlinedButtonStyle : DefaultButtonStyle() {

    final override val backgroundColor get() = contrastTextColor

    final override val pressedColor get() = pressedAccentColor

    final override val textColor get() = blackTextColor
}
