/*
 * Drives the app's push entry points. These are a MiPush registration id sent for the logged-in
 * user, a clicked MiPush message carrying a URI, and an HMS messaging event that delivers both a
 * token and a pass-through payload. The @After logout runs after each test because UserSession
 * outlives it.
 */
package live.kuaidian.tv.push

import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.huawei.hms.push.HmsMessageService
import java.io.File
import li.etc.push.huawei.HuaweiPushService
import li.etc.push.huawei.HuaweiTokenManager
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.MiPushVendor
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.ui.home.HomeActivity
import live.kuaidian.tv.ui.notify.NotifyCountViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push tokens and pushed messages reach the app through its own receivers and service. */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    @After
    fun logOut() = UserSession.getInstance().clear()
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aMiPushTokenIsRegisteredWithTheServer() {
        val user = AppDriver.login()
        // nanoTime makes the id unique for each run, so a log line from an earlier run cannot
        // satisfy the wait.
        val regId = "mi-" + System.nanoTime()
        MiPushVendor.register(app, regId)
        val log = File("stubs/server/run/server.log")
        // Waits until the server log has a line with this user's uuid after PUSH that also
        // contains this id.
        AppDriver.pumpUntil { log.readLines().any { it.contains(" PUSH ${user.uuid} ") && it.contains(regId) } }
    }

    @Test
    fun aClickedPushOpensItsUri() {
        AppDriver.consented()
        MiPushVendor.click(app, """{"type":"action","param":{"uri":"cruciotv://search?q=长夜"}}""")
        // Idling the main looper runs the click handling before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("cruciotv://search?q=长夜", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun theHmsServiceKeepsTheTokenAndAPassThroughWithNotifyCountUpdateRefetchesUnreadCounts() {
        AppDriver.login()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val shown = System.currentTimeMillis()
        AppDriver.pumpUntil { System.currentTimeMillis() - shown > 1500 }
        val counts = ViewModelProvider(home.get())[NotifyCountViewModel::class.java]
        // Seeds a non-zero count so that only a refetch can bring it back to 0.
        counts.systemCount.value = 99

        val event = Intent(HmsMessageService.ACTION_MESSAGING_EVENT).putExtra("token", "hms-token")
            .putExtra("data", """{"payload":{"type":"action","param":{"notify_count_update":true}}}""")
        // startCommand delivers the intent to the service the way a started service receives it.
        Robolectric.buildService(HuaweiPushService::class.java, event).create().startCommand(0, 1)
        assertEquals("hms-token", HuaweiTokenManager.getInstance().token)
        AppDriver.pumpUntil { counts.systemCount.value == 0 }
    }
}
