/*
 * Checks that when the home feed is answered with code 2, HomeActivity starts
 * ServerMaintenanceActivity showing the served message. Its retry button must then start
 * HomeActivity and finish the screen. maintenance sends the switch through AppDriver.standIn for
 * the discovery category path. The test turns it on with count 5, catches the started screen with
 * nextStarted, turns it off, and replays the captured intent into a real
 * ServerMaintenanceActivity.
 */
package live.kuaidian.tv.ui.global

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import java.time.Duration
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.R
import live.kuaidian.tv.ui.home.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServerMaintenanceActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The stand-in's switch (README): the next [count] calls of the home feed answer code 2. */
    private fun maintenance(count: Int, msg: String = "") =
        AppDriver.standIn("maintenance", """{"path":"/v1/discovery/category/","count":$count,"msg":"$msg"}""")

    /**
     * Polls for up to 15,000 ms. Each round idles the main looper by 50 ms of clock and takes the
     * application's next started intent, which it returns if the class matches. A non-matching
     * intent is consumed and dropped, and a 20 ms sleep gives background work time.
     */
    private fun nextStarted(cls: Class<*>): Intent {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == cls.name }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("${cls.simpleName} was not started")
    }

    @After
    fun endMaintenance() = maintenance(0)

    @Test
    fun aMaintenanceAnswerShowsTheMaintenanceScreenAndRetryGoesHome() {
        maintenance(5, "停机维护中")
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val shown = nextStarted(ServerMaintenanceActivity::class.java)
        // Turned off before the screen is driven, so the home call after retry is not answered
        // with code 2.
        maintenance(0)

        val screen = Robolectric.buildActivity(ServerMaintenanceActivity::class.java, shown).setup().get()
        assertEquals("停机维护中", screen.findViewById<TextView>(R.id.reconnect_text)!!.text.toString())
        screen.findViewById<TextView>(R.id.reconnect)!!.performClick()
        // Throws unless HomeActivity is started within the 15-second window.
        nextStarted(HomeActivity::class.java)
        assertTrue(screen.isFinishing)
    }
}
