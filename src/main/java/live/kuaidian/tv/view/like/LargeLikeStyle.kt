/*
 * Supplies the large variant of the like icon: a 24dp size converted to pixels and the normal and
 * active 24dp drawables.
 */
package live.kuaidian.tv.view.like

import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.R

/**
 * Large 24dp like icon
 */
internal class LargeLikeStyle : LikeStyle {

  override fun iconSize(): Int {
    return ViewUtils.dpToPx(24f)
  }

  override fun normalIconRes(): Int {
    return R.drawable.ic_like_24
  }

  override fun activeIconRes(): Int {
    return R.drawable.ic_like_24_active
  }

}
