package li.etc.theme.menu

import android.app.Activity
import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import com.theme.res.ResourceIds
import li.etc.skywidget.SkyWidget

/**
 * Supplies the layouts and text defaults that SkyWidget renders with.
 */
open class MenuWidget(context: Activity) : SkyWidget(context) {
    override val layoutRes: Int
        get() = ResourceIds.Layouts.menu

    override val itemLayoutRes: Int
        get() = ResourceIds.Layouts.menuItem

    /**
     * A single-colour list, so the text stays the same grey in every state.
     */
    override val defaultTextColor: ColorStateList
        get() = ColorStateList.valueOf(ContextCompat.getColor(context, ResourceIds.Colors.textGrey))

    /**
     * The unit is whatever SkyWidget applies to this value.
     */
    override val defaultTextSize: Int
        get() = 15

}
