/*
 * Styles a window's system bars for edge-to-edge drawing. hideSystemBars and setSystemBars lay
 * content under the bars and into the display cutout, then hide or show the bars with transparent
 * or given colors and light icons. setStatusBarColor and setNavigationBarColorAndLight later
 * change one bar's color and icon style, and adjustNavigationBarColor picks the navigation color
 * from the current insets. Each method returns at once for a null window or below Lollipop, and
 * sets icon style both through WindowInsetsControllerCompat and, from SDK 30, through the
 * deprecated systemUiVisibility light flags.
 */
package li.etc.skycommons.os

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import li.etc.skycommons.view.ViewUtils

/**
 * The only state is the navigation bar height threshold, computed once with ViewUtils.dpToPx when
 * the object is first used.
 */
object WindowStyler {

    // 导航栏高度超过该值时才设置导航栏颜色
    private val navBarMinHeight = ViewUtils.dpToPx(30f)

    /**
     * 隐藏系统栏
     * @param window 获取 flags 的窗口
     * @param type 隐藏类型（WindowInsetsCompat.Type.statusBars() 等）
     * @param behavior 系统栏的显示行为（WindowInsetsControllerCompat.BEHAVIOR_*）
     */
    @JvmStatic
    fun hideSystemBars(
        window: Window?,
        type: Int = WindowInsetsCompat.Type.statusBars(),
        behavior: Int = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
    ) {

        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return

        // The controller wraps the window and its decor view; its appearance setters choose dark
        // or light bar icons.
        val windowCompat = WindowInsetsControllerCompat(window, window.decorView)

        // 设置了 Flag，给 SystemBar 各个部分自动染色（颜色）的能力
        @Suppress("DEPRECATION")
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // 内容延伸到系统栏下方
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Only the types in type are hidden, by default just the status bar, so the navigation bar
        // stays visible and gets the transparent color below. behavior decides how hidden bars
        // come back, by default briefly on a swipe.
        windowCompat.hide(type)
        windowCompat.systemBarsBehavior = behavior

        // 有刘海屏的支持
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 把内容渲染进刘海区域
            window.attributes = window.attributes.apply {
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }

        // Both bars become transparent with light icons (appearance light false), since content
        // now draws beneath them.
        window.navigationBarColor = Color.TRANSPARENT
        windowCompat.isAppearanceLightNavigationBars = false
        window.statusBarColor = Color.TRANSPARENT
        windowCompat.isAppearanceLightStatusBars = false

        // From SDK 30 the old light flags are cleared as well, so the systemUiVisibility bits and
        // the controller setting both ask for light icons.
        if (Build.VERSION.SDK_INT >= 30) {
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility and
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() and
                        View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 不让系统强制给系统栏添加半透明背景
            window.isStatusBarContrastEnforced = false
            window.isNavigationBarContrastEnforced = false
        }
    }

    /**
     * 设置 Status Bar Color
     * @param window 获取 flags 的窗口
     * @param statusBarColor 区域颜色
     * @param isStatusBarLightStyle 是否浅色状态栏（深色图标）
     */
    @JvmStatic
    fun setStatusBarColor(window: Window?, statusBarColor: Int, isStatusBarLightStyle: Boolean) {

        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return

        val windowCompat = WindowInsetsControllerCompat(window, window.decorView)

        // Light style means dark icons over a light color. The else branch also clears the old
        // light-status flag from SDK R onward, so both mechanisms agree.
        if (isStatusBarLightStyle) {
            // SDK 23 以下改用半透明黑色背景
            window.statusBarColor =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) statusBarColor
                else WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            windowCompat.isAppearanceLightStatusBars = true
        } else {
            window.statusBarColor = statusBarColor
            windowCompat.isAppearanceLightStatusBars = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }

    /**
     * 设置 Nav Bar Color
     * @param window 获取 flags 的窗口
     * @param navBarColor 区域颜色
     */
    @JvmStatic
    fun setNavigationBarColor(window: Window?, navBarColor: Int) = setNavigationBarColorAndLight(window, navBarColor, false)

    /**
     * 设置 Navigation Bar Color
     * @param window 获取 flags 的窗口
     * @param navBarColor 区域颜色
     * @param isNavigationBarLightStyle 是否浅色导航栏（深色图标）
     */
    @JvmStatic
    fun setNavigationBarColorAndLight(window: Window?, navBarColor: Int, isNavigationBarLightStyle: Boolean) {

        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return

        // Follows the same pattern as setStatusBarColor, for the navigation bar.
        val windowCompat = WindowInsetsControllerCompat(window, window.decorView)

        // 记录状态栏样式，SDK 30 起在修改导航栏后恢复
        val statusBarIsLight = windowCompat.isAppearanceLightStatusBars

        if (isNavigationBarLightStyle) {
            // SDK 26 以下改用半透明黑色背景
            window.navigationBarColor =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) navBarColor
                else WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            windowCompat.isAppearanceLightNavigationBars = true
        } else {
            window.navigationBarColor = navBarColor
            windowCompat.isAppearanceLightNavigationBars = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.decorView.systemUiVisibility =
                    (window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv())
            }
        }

        // Reapplies the status bar style read before the navigation bar changes, so from SDK R
        // this call leaves the status bar icons as they were.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            windowCompat.isAppearanceLightStatusBars = statusBarIsLight
        }
    }

    /**
     * 根据当前导航栏高度调整颜色
     * @param window 窗口
     * @param windowInsets Insets
     * @param navBarColor 导航栏颜色资源 ID，0 = 透明
     */
    @JvmStatic
    fun adjustNavigationBarColor(
        window: Window?,
        windowInsets: WindowInsetsCompat,
        navBarColor: Int,
    ) {

        if(window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return

        // 导航栏高度较小时（如手势导航）保持透明
        val navBarVisible = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom > navBarMinHeight

        // Example: a bottom navigation inset below the threshold, as with gesture navigation, or
        // navBarColor 0 gives transparent. A taller bar with a nonzero resource id resolves that
        // id to a color int through the window's context. Unlike setNavigationBarColorAndLight,
        // navBarColor here is a resource id.
        val realNavBarColor =
            when {
                !navBarVisible || navBarColor == 0 -> Color.TRANSPARENT
                else -> ContextCompat.getColor(window.context, navBarColor)
            }

        // Icons are always set to light (isNavigationBarLightStyle false), whichever color was
        // chosen.
        setNavigationBarColorAndLight(window, realNavBarColor, false)
    }

    /**
     * 显示系统栏并设置 System Bar Color
     * @param window 获取 flags 的窗口
     * @param statusBarColor 区域颜色
     * @param navBarColor 区域颜色
     */
    @JvmStatic
    fun setSystemBars(window: Window?, statusBarColor: Int = 0, navBarColor: Int = 0) {

        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return

        val windowCompat = WindowInsetsControllerCompat(window, window.decorView)

        // 设置了 Flag，给 SystemBar 各个部分自动染色（颜色）的能力
        @Suppress("DEPRECATION")
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // 内容延伸到系统栏下方
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Shows every system bar type, with the deprecated show-by-touch behavior. The default
        // colors of 0 are the same int as Color.TRANSPARENT.
        @Suppress("DEPRECATION")
        windowCompat.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_TOUCH
        windowCompat.show(WindowInsetsCompat.Type.systemBars())

        // 有刘海屏的支持
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 把内容渲染进刘海区域
            window.attributes = window.attributes.apply {
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }

        // Each bar gets its color with light icons, and from SDK R the matching systemUiVisibility
        // light flag is cleared too. Unlike setNavigationBarColorAndLight, no status bar style is
        // saved or restored here.
        window.navigationBarColor = navBarColor
        windowCompat.isAppearanceLightNavigationBars = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.decorView.systemUiVisibility =
                (window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv())
        }

        window.statusBarColor = statusBarColor
        windowCompat.isAppearanceLightStatusBars = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }

        // Uses the same contrast settings as hideSystemBars, so a transparent color stays fully
        // transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 不让系统强制给系统栏添加半透明背景
            window.isStatusBarContrastEnforced = false
            window.isNavigationBarContrastEnforced = false
        }
    }
}
