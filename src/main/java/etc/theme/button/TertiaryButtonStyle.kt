/*
 * Secondary colors with small text appearance and the small button height.
 */
package etc.theme.button

import com.theme.resources.ResourceIds

class TertiaryButtonStyle : SecondaryButtonStyle() {

    override val textAppearance: Int get() = ResourceIds.Style.buttonTextSmall

    override val minHeight: Int get() = smallButtonHeight
}
