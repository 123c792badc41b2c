/*
 * Logs a user in, opens HomeActivity and switches to the self tab. It then checks the header name,
 * invitation code, section labels and the two counts as rendered text. The session is cleared
 * afterwards.
 */
package live.kuaidian.tv.ui.profile

import android.view.View
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.AppDriver.texts
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.ui.home.HomeActivity
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The "me" tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SelfFragmentTest {
    /** The session is a process-wide singleton: later test classes start logged out, as a fresh install. */
    @After
    fun logOut() = UserSession.getInstance().clear()

    @Test
    fun theMeTabShowsTheUsersHeaderCountsAndLikedCollections() {
        AppDriver.login("13800138000") // u3 小鹿 (stubs/server/data.json): follows u1 and role r1, liked c1
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().visible().get()
        home.findViewById<View>(R.id.home_navigation_self_button)!!.performClick()
        // single() throws if the SelfFragment is missing or duplicated, and requireView throws
        // before its view exists.
        fun self() = home.supportFragmentManager.fragments.filterIsInstance<SelfFragment>().single().requireView()

        // Waits for a liked collection title and the invitation code, then reads all texts once
        // for the assertions.
        pumpUntil { texts(self()).containsAll(listOf("长夜将明", "邀请码：XIAOLU")) }
        val shown = texts(self())
        // The assertion message is the whole text list, so a failure shows what was actually
        // rendered.
        assertTrue(shown.toString(), shown.containsAll(listOf("小鹿", "邀请码：XIAOLU", "追剧中", "喜欢", "订阅", "看过")))
        // Each count and its label come back as one text joined by a line break, so they are
        // matched as combined strings.
        assertTrue(shown.toString(), shown.containsAll(listOf("1\n关注", "1\n角色")))
    }
}
