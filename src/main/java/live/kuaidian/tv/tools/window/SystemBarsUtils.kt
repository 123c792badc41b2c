/*
 * Switches windows between a portrait layout with visible system bars and a landscape layout with
 * bars hidden until swiped, and pads views to clear the bars. setFullScreen drives the bars
 * through WindowInsetsControllerCompat, while setImmersive hands part of the work to WindowStyler;
 * both treat any value other than portrait as landscape. Once setFullScreen stops the decor
 * fitting system windows, content draws under the bars, and applyInsetsPadding gives a view room
 * based on orientation and rotation.
 */
package live.kuaidian.tv.tools.window

import android.content.res.Configuration
import android.os.Build
import android.view.Surface
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import li.etc.skycommons.os.WindowStyler

/**
 * 实现沉浸式效果
 */
object SystemBarsUtils {

    @JvmStatic
    fun setFullScreen(window: Window?, mode: Int) {
        // A null window makes this a no-op.
        window ?: return
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
        }
        if (mode == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait resizes the layout for the keyboard and shows the bars; the landscape
            // branch pans instead and hides them.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            controller.show(WindowInsetsCompat.Type.systemBars())
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_TOUCH
            // Below Lollipop FLAG_FULLSCREEN is also cleared or set to match.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            controller.hide(WindowInsetsCompat.Type.systemBars())
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
    }

    @JvmStatic
    fun setImmersive(window: Window, orientation: Int) {
        WindowStyler.setSystemBars(window)
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowInsetsControllerCompat(window, window.decorView).apply {
                show(WindowInsetsCompat.Type.systemBars())
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_TOUCH
            }
        } else WindowStyler.hideSystemBars(window, behavior = 2)
    }

    @JvmStatic
    fun applyInsetsPadding(windowInsetsCompat: WindowInsetsCompat, view: View) {
        val systemInset = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars())
        // The status inset ignores visibility, so its height is still reserved when the status bar
        // is hidden.
        val statusInset = windowInsetsCompat.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars())
        if (view.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait: top padding is the status-bar height, bottom is the visible system-bar
            // inset, and the sides keep their padding.
            view.setPadding(view.paddingLeft, statusInset.top, view.paddingRight, systemInset.bottom)
        } else {
            // In landscape, ROTATION_90 puts the status height on the left and the system right
            // inset on the right, ROTATION_270 mirrors it, and any other rotation or a missing
            // display leaves padding unchanged.
            when (ViewCompat.getDisplay(view)?.rotation) {
                Surface.ROTATION_90 -> view.setPadding(statusInset.top, view.paddingTop, systemInset.right, view.paddingBottom)
                Surface.ROTATION_270 -> view.setPadding(systemInset.left, view.paddingTop, statusInset.top, view.paddingBottom)
            }
        }
    }
}
