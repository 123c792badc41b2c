/*
 * Keeps a frame layout's padding equal to a caller-set base padding plus a status-bar-sized inset
 * chosen by orientation. The base values are stored apart from the applied padding, and
 * construction, setPadding, configuration changes and notch updates all recompute from that base,
 * so the inset is never added twice.
 */
package live.kuaidian.tv.view.windowinset

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout
import li.etc.skycommons.os.ScreenUtils

class WindowInsetLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    private var hasNotch = false
    /**
     * Below API 23 the inset is 0, so applied padding equals the base padding.
     */
    private val statusBarHeight = if (Build.VERSION.SDK_INT >= 23) ScreenUtils.getStatusBarHeight() else 0
    /**
     * Seeded from the inflated padding before init adds any inset.
     */
    private var basePaddingLeft = paddingLeft
    private var basePaddingTop = paddingTop
    private var basePaddingRight = paddingRight
    private var basePaddingBottom = paddingBottom

    init {
        applyPadding(resources.configuration.orientation)
    }

    /**
     * With base top 8 and status bar 24, portrait top becomes 32 on every call, never 56.
     */
    final override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        basePaddingLeft = left
        basePaddingTop = top
        basePaddingRight = right
        basePaddingBottom = bottom
        applyPadding(resources.configuration.orientation)
    }

    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyPadding(newConfig.orientation)
    }

    // Landscape insets the sides only when a notch is present; otherwise the top is pushed below the status bar.
    private fun applyPadding(orientation: Int) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val inset = if (hasNotch) statusBarHeight else 0
            // Calls super so the stored base values stay untouched.
            super.setPadding(
                basePaddingLeft + inset,
                basePaddingTop,
                basePaddingRight + inset,
                basePaddingBottom
            )
        } else {
            super.setPadding(
                basePaddingLeft,
                basePaddingTop + statusBarHeight,
                basePaddingRight,
                basePaddingBottom
            )
        }
    }

    /**
     * Only landscape padding uses the flag.
     */
    fun setWindowInsetHasNotch(hasNotch: Boolean) {
        this.hasNotch = hasNotch
        applyPadding(resources.configuration.orientation)
    }
}
