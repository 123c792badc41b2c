/*
 * The tests open WebViewActivity the way the app's rows and buttons do. Through Robolectric's
 * WebView shadow, they check the loaded URL and how the page's client answers bridge messages
 * passed to shouldOverrideUrlLoading as cruciojs: URLs. A handled message returns true. A reply
 * becomes the last evaluated script: a call to Crucio.JSBridge.onNativieMessageReceived with the
 * handler id, an error or undefined, and the data. The EULA page returns false for a message that
 * the other pages handle.
 */
package live.kuaidian.tv.ui.web

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.ui.base.FragmentContainerActivity
import live.kuaidian.tv.ui.home.HomeActivity
import live.kuaidian.tv.ui.setting.SettingAboutFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Web pages as the JVM phone has them: the URL is loaded, and bridge messages reach the app as a page's script sends them. */
@RunWith(RobolectricTestRunner::class)
@Suppress("DEPRECATION")
class WebViewActivityTest {

    /**
     * This clears the process-wide session so later tests start logged out.
     */
    @After
    fun logOut() = UserSession.getInstance().clear()

    /**
     * The helper builds the activity from the intent and finds its WebView by a depth-first search
     * of the decor view. The first WebView in child order is returned, and !! fails if the page
     * has none.
     */
    private fun webViewOf(intent: Intent): Pair<WebViewActivity, WebView> {
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return activity to find(activity.window.decorView)!!
    }

    @Test
    fun theEulaRowOpensAPlainPageThatTakesNoBridgeMessage() {
        AppDriver.consented()
        val app = RuntimeEnvironment.getApplication()
        val about = Robolectric.buildActivity(
            FragmentContainerActivity::class.java,
            Intent(app, FragmentContainerActivity::class.java).putExtra("INTENT_EXTRAS_FRAGMENT_CLASS_NAME", SettingAboutFragment::class.java.name)
        ).setup().get()
        // The row starts a separate activity, so its intent is read back and launched on its own.
        about.findViewById<View>(R.id.eula_view)!!.performClick()

        val (_, web) = webViewOf(shadowOf(about).nextStartedActivity)
        assertEquals("https://www.streaming.example/legal/eula", shadowOf(web).lastLoadedUrl)
        // A false return means the plain page handles no bridge message and leaves the URL to the
        // WebView.
        assertFalse(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, """cruciojs:{"handlerId":"h1","name":"utils.getLoginUser"}"""))
    }

    @Test
    fun theMeTabsBatteryButtonOpensTheBatteryPage() {
        AppDriver.login()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.home_navigation_self_button)!!.performClick()
        // The me tab loads before its battery button is shown, so the test waits for it.
        pumpUntil { home.findViewById<View>(R.id.boost_battery_view)?.isShown == true }
        home.findViewById<View>(R.id.boost_battery_view)!!.performClick()

        // Other starts may be queued first, so records are consumed until the first
        // WebViewActivity intent. first throws if the sequence runs out without one.
        val page = generateSequence { shadowOf(home).nextStartedActivity }.first { it.component?.className == WebViewActivity::class.java.name }
        val (_, web) = webViewOf(page)
        assertEquals("https://api.streaming.example/v1/user/credits/tv_battery/index", shadowOf(web).lastLoadedUrl)
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, """cruciojs:{"handlerId":"h1","name":"utils.refreshUserBalance"}"""))
    }

    @Test
    fun theDeleteAccountPageAnswersThroughTheBridgeAndItsSuicideLogsOut() {
        val user = AppDriver.login()
        // This intent is built by hand with the hybrid extra set, unlike the EULA page's intent.
        val (activity, web) = webViewOf(
            Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
                .putExtra("WebViewActivity.INTENT_WEB_URL", "https://api.streaming.example/v1/user/suicide")
                .putExtra("WebViewActivity.INTENT_ENABLE_HYBRID", true)
        )
        val page = shadowOf(web)
        assertEquals("https://api.streaming.example/v1/user/suicide", page.lastLoadedUrl)

        assertTrue(page.webViewClient.shouldOverrideUrlLoading(web, """cruciojs:{"handlerId":"h1","name":"utils.getLoginUser"}"""))
        // getLoginUser answers at once: the last script is already the h1 reply with undefined
        // error and a user object holding this uuid.
        assertTrue(page.lastEvaluatedJavascript.startsWith("Crucio.JSBridge.onNativieMessageReceived('h1', undefined, {"))
        assertTrue(page.lastEvaluatedJavascript.contains(user.uuid))
        // net.request carries its own JSON as a string in data. The GET goes to the server, so the
        // reply comes later and is awaited by its handler id.
        page.webViewClient.shouldOverrideUrlLoading(
            web, """cruciojs:{"handlerId":"h2","name":"net.request","data":"{\"method\":\"GET\",\"path\":\"/v1/user/credits/balance\"}"}"""
        )
        pumpUntil { page.lastEvaluatedJavascript.contains("'h2'") }
        // The balance answer becomes the reply's data, with no error.
        assertEquals("Crucio.JSBridge.onNativieMessageReceived('h2', undefined, {\"battery\":0})", page.lastEvaluatedJavascript)

        // data that is not JSON gets the error reply
        page.webViewClient.shouldOverrideUrlLoading(web, """cruciojs:{"handlerId":"h4","name":"utils.userDefaults.set","data":"not-json"}""")
        assertEquals("Crucio.JSBridge.onNativieMessageReceived('h4', {message:'unknown error',code:-1}, undefined)", page.lastEvaluatedJavascript)

        page.webViewClient.shouldOverrideUrlLoading(web, """cruciojs:{"handlerId":"h3","name":"action.suicide"}""")
        // The logout and navigation from action.suicide are checked only after the main looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(UserSession.instance.isLoggedIn())
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
