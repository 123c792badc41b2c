/*
 * Sets up a MenuWidget popup for play speed by giving it its container and item layouts, a text
 * color list and a text size. MenuWidget uses these values to build the menu.
 */
package live.kuaidian.tv.ui.collectiondetail.story.dialog.play

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.StateSet
import androidx.core.content.ContextCompat
import li.etc.theme.menu.MenuWidget
import live.kuaidian.tv.App
import live.kuaidian.tv.R

class StoryPlaySpeedPopup(context: Activity) : MenuWidget(context) {
    override fun getLayoutRes(): Int {
        return R.layout.popup_story_play_speed_layout
    }

    override fun getItemLayoutRes(): Int {
        return R.layout.popup_story_play_speed_item
    }

    /**
     * The first matching state set wins: selected items get the green color, and StateSet.NOTHING
     * matches every other state, giving white.
     */
    override fun getDefaultTextColor(): ColorStateList {
        return ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_selected), StateSet.NOTHING),
            intArrayOf(ContextCompat.getColor(App.context, R.color.v1_green), Color.WHITE)
        )
    }

    /**
     * Returned as a plain Int; MenuWidget decides what unit it is read in.
     */
    override fun getDefaultTextSize(): Int {
        return 14
    }

    companion object
}
