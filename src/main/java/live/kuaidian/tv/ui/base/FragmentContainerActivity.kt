/*
 * Hosts one fragment in R.id.fragment_container, chosen by class name from the intent. Before
 * super.onCreate, it applies the soft input mode, requests content transitions and colors the
 * system bars. After setting the layout, it attaches a new fragment with the given arguments only
 * when the container is empty. A container that is not empty, as after recreation, keeps its
 * restored fragment. A missing class name leaves the container empty, and failures to load the
 * class are only printed.
 */
package live.kuaidian.tv.ui.base

import android.os.Build
import android.os.Bundle
import android.transition.AutoTransition
import android.view.Window
import com.tencent.bugly.crashreport.BuglyLog
import li.etc.skycommons.os.FragmentNavigator
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.os.bindingsFor
import li.etc.skycommons.view.ColorUtils
import li.etc.skycommons.view.ThemeColor
import live.kuaidian.tv.R

class FragmentContainerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        val window = window
        // 0, the default when the extra is absent, leaves the window's soft input mode unchanged.
        val softMode = intent.getIntExtra(BUNDLE_SOFT_MODE_FLAG, 0)
        if (softMode != 0 && window != null) {
            window.setSoftInputMode(softMode)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (window != null) {
                // The feature request has to happen before setContentView below, which is why this
                // step precedes it.
                window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
                window.sharedElementEnterTransition = AutoTransition()
                window.sharedElementExitTransition = AutoTransition()
            }
        }
        val statusBarColor = ThemeColor.resolvePrimaryDarkColor(this)
        // Icons go dark on a light bar color. For example, a light primary dark color gives
        // darkIcon = true for both the status bar and the navigation bar.
        val darkIcon = !ColorUtils.isDarkColor(statusBarColor)
        WindowStyler.setStatusBarColor(window, statusBarColor, darkIcon)
        WindowStyler.setNavigationBarColorAndLight(
            window, statusBarColor, darkIcon
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_container)
        val fragmentName =
            intent.getStringExtra(INTENT_EXTRAS_FRAGMENT_CLASS_NAME)
        val fragmentArgs = intent.getBundleExtra(INTENT_EXTRAS_FRAGMENT_BUNDLE)
        if (fragmentName == null) {
            return
        }
        BuglyLog.d("n", fragmentName)
        if (intent.getBooleanExtra(INTENT_ACTIVITY_OPTIONS, false)) {
            // The enter transition waits until something calls the support
            // start-postponed-transition method, typically the hosted fragment.
            supportPostponeEnterTransition()
        }
        try {
            // A bad class name throws ClassNotFoundException, which the catch below prints; the
            // activity then shows an empty container.
            val fragmentClass = Class.forName(fragmentName)
            val bindings = supportFragmentManager.bindingsFor()
            // Skips attaching when the container already holds a fragment, which prevents a
            // duplicate on recreation.
            if (bindings.isFragmentMissing(R.id.fragment_container)) {
                val bindings1 = supportFragmentManager.bindingsFor()
                val navigation = FragmentNavigator.forClass(
                    R.id.fragment_container,
                    classLoader,
                    fragmentClass
                )
                navigation.arguments = fragmentArgs
                navigation.primaryNavigation = true
                bindings1.attach(navigation)
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        const val BUNDLE_SOFT_MODE_FLAG = "BUNDLE_SOFT_MODE_FLAG"
        const val INTENT_EXTRAS_FRAGMENT_CLASS_NAME = "INTENT_EXTRAS_FRAGMENT_CLASS_NAME"
        const val INTENT_EXTRAS_FRAGMENT_BUNDLE = "INTENT_EXTRAS_FRAGMENT_BUNDLE"
    }
}
