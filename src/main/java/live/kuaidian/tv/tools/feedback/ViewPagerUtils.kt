/*
 * Sets a ViewPager adapter and moves without animation to a clamped start page. For a nonzero page
 * it writes the private mCurItem field by reflection before setAdapter runs, so the pager starts
 * on that page.
 */
package live.kuaidian.tv.tools.feedback

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

fun ViewPager.setAdapterWithPosition(fragmentPagerAdapter: PagerAdapter?, position: Int?) {
    var pendingPosition = position

    if (fragmentPagerAdapter != null && pendingPosition != null) {
        // Clamps into 0..count-1: with a count of 5, position 9 gives 4; with an empty adapter, -1
        // is raised to 0.
        pendingPosition = 0.coerceAtLeast(pendingPosition.coerceAtMost(fragmentPagerAdapter.count - 1))
        if (pendingPosition != 0) {
            try {
                val field = Class.forName("androidx.viewpager.widget.ViewPager").getDeclaredField("mCurItem")
                field.isAccessible = true
                field.setInt(this, pendingPosition)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    } else {
        pendingPosition = null
    }

    setAdapter(fragmentPagerAdapter)
    // Falls back to setCurrentItem if currentItem still differs, for example after the reflective
    // write failed.
    if (pendingPosition != null && currentItem != pendingPosition) {
        setCurrentItem(pendingPosition, false)
    }
}
