/*
 * Configures a menu popup for choosing playback speed: it supplies the popup and item layouts, a
 * default text size of 14, and text colors that show selected items in green and all others in
 * white.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.story.dialog

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.StateSet
import androidx.core.content.ContextCompat
import li.etc.theme.menu.MenuWidget
import live.kuaidian.tv.App
import live.kuaidian.tv.R

class PlaybackSpeedPopup(context: Activity) : MenuWidget(context) {

  override fun getDefaultTextSize(): Int {
    return 14
  }

  override fun getDefaultTextColor(): ColorStateList {
    // A state list uses the first entry that matches, so state_selected must come before
    // StateSet.NOTHING, which matches every state; swapped, every item would be white.
    return ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_selected), StateSet.NOTHING),
        intArrayOf(ContextCompat.getColor(App.context, R.color.v1_green), Color.WHITE)
    )
  }

  companion object {}

  override fun getLayoutRes(): Int =
    R.layout.popup_story_play_speed_layout

  override fun getItemLayoutRes(): Int =
    R.layout.popup_story_play_speed_item
}
