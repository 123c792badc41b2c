/*
 * Large-sized style with a transparent background. Its three colors are final, so subclasses such
 * as FlatButtonStyle change only text appearance and height.
 */
package etc.theme.button

import android.content.res.ColorStateList
import com.theme.resources.ResourceIds

open class TransparentButtonStyle : ButtonStyle {

    override val textAppearance: Int get() = ResourceIds.Style.buttonTextLarge

    override val minHeight: Int get() = largeButtonHeight

    /**
     * Color int 0 is fully transparent. Because this is a getter, a new ColorStateList is built on
     * each read.
     */
    final override val backgroundColor get() = ColorStateList.valueOf(0)

    final override val pressedColor get() = pressedOverlayColor

    final override val textColor get() = pressedTextColor
}
