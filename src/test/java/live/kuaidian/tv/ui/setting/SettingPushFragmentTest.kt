/*
 * The tests check the push settings page. A switch change reaches the server only when the page is
 * torn down, which is seen in the server's request log. With system notifications off, the switch
 * is disabled and tapping its row gives an explanatory dialog instead. Each test logs in first and
 * clears the shared session afterwards.
 */
package live.kuaidian.tv.ui.setting

import android.app.NotificationManager
import android.view.View
import java.io.File
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.AppDriver.texts
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.ui.profile.CurrentUserProfileLoader
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The push settings page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SettingPushFragmentTest {
    /** The session is a process-wide singleton: later test classes start logged out, as a fresh install. */
    @After
    fun logOut() = UserSession.getInstance().clear()

    private val log = File("stubs/server/run/server.log")

    @Test
    fun turningOffNewEpisodePushSendsTheSettingsOnLeaving() {
        val user = AppDriver.login()
        CurrentUserProfileLoader().loadProfile().blockingAwait() // the me tab's load (Settings opens from there) keeps the user's settings
        val page = AppDriver.openFragment(SettingPushFragment::class.java)
        page.get().findViewById<View>(R.id.setting_push_subscribe_layout)!!.performClick()
        // The page is run down through pause, stop and destroy, because leaving the page is what
        // sends the settings. The log is searched only after that.
        page.pause().stop().destroy()
        // The wait looks for a log line that names this user's uuid and carries the
        // subscribed-collection switch as false. pumpUntil rereads the file until the request
        // appears.
        pumpUntil {
            log.readLines().any { it.contains("SETTINGS ${user.uuid} ") && it.contains("\"push_switch_for_subscribed_collection_update\": false") }
        }
    }

    @Test
    fun withNotificationsOffTheSwitchOffersTheSystemSettingsInstead() {
        AppDriver.login()
        // Notifications are turned off before the page opens, so its first bind already sees them
        // disabled and shows "未开启".
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val page = AppDriver.openFragment(SettingPushFragment::class.java).get()
        assertTrue("未开启" in texts(page.window.decorView))
        page.findViewById<View>(R.id.setting_push_subscribe_layout)!!.performClick()
        assertTrue("请先在系统设置中开启通知权限" in texts(ShadowDialog.getLatestDialog().window!!.decorView))
        // The tap only shows the dialog, and the switch itself stays disabled.
        assertFalse(page.findViewById<View>(R.id.setting_push_subscribe_switch)!!.isEnabled)
    }
}
