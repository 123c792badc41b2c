/*
 * Tests the about settings page. With a newer latest_version_code set on the server, the version
 * row starts AppUpdateActivity. With the default value it shows a latest-version toast and starts
 * nothing. The third test logs in, loads the profile, opens the personalization page, turns
 * recommendations off through a confirm dialog, and checks the server log and the switch. The
 * constants value is restored in finally, and the session is cleared after each test.
 */
package live.kuaidian.tv.ui.setting

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import java.io.File
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.ui.profile.CurrentUserProfileLoader
import live.kuaidian.tv.ui.update.AppUpdateActivity
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** About (the version row's update check) and its personalized-recommendation page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SettingAboutFragmentTest {
    /** The session is a process-wide singleton: later test classes start logged out, as a fresh install. */
    @After
    fun logOut() = UserSession.getInstance().clear()

    /**
     * The test application, whose shadow records activities started from any context.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theVersionRowFindsANewerBuildAndOffersIt() {
        AppDriver.consented()
        val about = AppDriver.openFragment(SettingAboutFragment::class.java).get()
        // Set after the fragment opens but before the click, so the check the click starts reads
        // 10900.
        AppDriver.standIn("constants", """{"latest_version_code": 10900}""")
        try {
            about.findViewById<View>(R.id.app_version_layout)!!.performClick()
            // peek leaves the start queued, so the assertion after finally can still take it.
            pumpUntil { shadowOf(app).peekNextStartedActivity() != null }
        } finally {
            // Restores 10802 even if the wait fails, so later tests see the default constants.
            AppDriver.standIn("constants", """{"latest_version_code": 10802}""")
        }
        assertEquals(AppUpdateActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun withoutANewerBuildTheVersionRowSaysItIsTheLatest() {
        AppDriver.consented()
        val about = AppDriver.openFragment(SettingAboutFragment::class.java).get()
        about.findViewById<View>(R.id.app_version_layout)!!.performClick()
        // The toast carries the current version name, and only its start is matched.
        pumpUntil { ShadowToast.getTextOfLatestToast()?.startsWith("已是最新版本(1.08.02-") == true }
        // The check must start no activity when no newer build exists.
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun turningPersonalizedRecommendationOffIsConfirmedAndSent() {
        val user = AppDriver.login()
        // blockingAwait blocks until the profile load finishes, before the about page opens.
        CurrentUserProfileLoader().loadProfile().blockingAwait() // the me tab's load (Settings opens from there) keeps the user's settings
        val about = AppDriver.openFragment(SettingAboutFragment::class.java).get()
        about.findViewById<View>(R.id.personalize_view)!!.performClick()
        val page = AppDriver.next()
        page.findViewById<View>(R.id.setting_personalize_layout)!!.performClick()
        // The setting is sent only after the confirm dialog's button is tapped.
        AppDriver.tapDialog("确定")
        val log = File("stubs/server/run/server.log")
        // The log line must name this user's uuid and carry the false flag, and it is polled until
        // the request is written.
        pumpUntil { log.readLines().any { it.contains("SETTINGS ${user.uuid} ") && it.contains("\"personalize_recommendation\": false") } }
        // The switch is checked after the server request, and it must end up unchecked.
        pumpUntil { !page.findViewById<SwitchCompat>(R.id.setting_personalize_switch)!!.isChecked }
    }
}
