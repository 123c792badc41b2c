/*
 * Outlined colors with small text appearance and the small button height.
 */
package etc.theme.button

import com.theme.resources.ResourceIds

class OutlinedTertiaryButtonStyle : OutlinedButtonStyle() {

    override val textAppearance get() = ResourceIds.Style.buttonTextSmall

    override val minHeight: Int get() = smallButtonHeight
}
