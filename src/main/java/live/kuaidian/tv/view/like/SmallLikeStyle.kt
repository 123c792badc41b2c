/*
 * Supplies the small variant of the like icon: an 18dp size converted to pixels and the normal and
 * active 18dp drawables.
 */
package live.kuaidian.tv.view.like

import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.R

/**
 * Small 18dp like icon
 */
internal class SmallLikeStyle : LikeStyle {

  override fun iconSize(): Int {
    return ViewUtils.dpToPx(18f)
  }

  override fun normalIconRes(): Int {
    return R.drawable.ic_like_18
  }

  override fun activeIconRes(): Int {
    return R.drawable.ic_like_18_active
  }

}
