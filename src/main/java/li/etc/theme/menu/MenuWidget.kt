/*
 * Supplies SkyWidget with the menu layout and item layout ids plus default text styling. The grey
 * text color is resolved through the widget's context on each call, and the default text size is
 * the fixed value 15.
 */
package li.etc.theme.menu

import android.app.Activity
import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import com.theme.res.ResourceIds
import li.etc.skywidget.SkyWidget

open class MenuWidget(context: Activity) : SkyWidget(context) {
    override fun getLayoutRes(): Int =
        ResourceIds.Layouts.menu

    override fun getItemLayoutRes(): Int =
        ResourceIds.Layouts.menuItem

    override fun getDefaultTextColor(): ColorStateList =
        ColorStateList.valueOf(ContextCompat.getColor(context, ResourceIds.Colors.textGrey))

    override fun getDefaultTextSize(): Int =
        15

}
