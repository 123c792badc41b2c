/*
 * Logs a user in, opens HomeActivity, taps the notification button, and switches the view pager to
 * its second page. The system-message page is a NotifySystemPageFragment found one level down, in
 * a child fragment manager. The test waits for a row with the expected sender name and checks the
 * message text. It then drains pending starts and confirms that clicking the row starts
 * HomeActivity. UserSession is cleared after each test.
 */
package live.kuaidian.tv.ui.notify

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.AppDriver.texts
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.ui.home.HomeActivity
import live.kuaidian.tv.ui.notify.system.NotifySystemPageFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class NotifySystemPageFragmentTest {

    @After
    fun logOut() = UserSession.instance.clear()

    @Test
    fun systemMessageRowOpensItsAction() {
        // u3 has the stand-in's welcome message from 墨言 (action cruciotv://home) in the system box.
        AppDriver.login("13800138000")
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().visible().get()
        activity.findViewById<View>(R.id.home_navigation_notification_button)!!.performClick()
        // The view pager exists only after the notification click has been handled, so it is
        // waited for before its page is set.
        pumpUntil { activity.findViewById<ViewPager>(R.id.view_pager) != null }
        activity.findViewById<ViewPager>(R.id.view_pager)!!.currentItem = 1
        // Searches each top-level fragment's child manager, because the page fragment sits inside
        // a pager host. Returns null until exactly one page exists and has a view.
        fun page() = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<NotifySystemPageFragment>().singleOrNull()?.view
        pumpUntil { page()?.let { texts(it).contains("墨言") } == true }

        val list = page()!!.findViewById<RecyclerView>(R.id.recycler_view)!!
        // first throws if no bound row shows the name, though the wait above has already seen it
        // in the page.
        val row = (0 until list.childCount).map(list::getChildAt).first { texts(it).contains("墨言") }
        assertEquals(true, texts(row).contains("欢迎来到这里，新剧每周更新。"))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Empties the application's started-activity queue, so the next read returns only what the
        // row click starts.
        while (app.nextStartedActivity != null) continue
        row.performClick()
        val started = app.nextStartedActivity
        assertEquals(HomeActivity::class.java.name, started.component!!.className)
    }
}
