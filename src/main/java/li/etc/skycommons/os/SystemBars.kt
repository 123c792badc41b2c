/*
 * Looks the framework dimen up by name on every read. getIdentifier returns 0 for an unknown name,
 * hence the > 0 test.
 */
package li.etc.skycommons.os

import android.content.Context

/**
 * Height of the navigation bar from the system dimen, like ScreenUtils.getStatusBarHeight; 0 when
 * the system declares none.
 */
val Context.navigationBarHeight: Int
    get() {
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }
