/*
 * Runs HomeActivity on a 360dp by 640dp screen, with privacy_confirm_version stored beforehand.
 * The first test waits for the served categories and feed, then clicks the notification and me
 * buttons while logged out. Each click must start LandingActivity while the home tab stays shown,
 * and finally the discovery tab opens. The second test saves UserSettings with a greenModePassword
 * and redelivers an intent to the same activity. It expects GreenModePageFragment to replace the
 * home tab, then clears the password and expects the reverse.
 */
package live.kuaidian.tv.ui.home

import android.content.Intent
import android.os.Looper
import android.view.View
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.AppDriver.texts
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.MmkvStore
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.model.config2.UserSettings
import live.kuaidian.tv.ui.greenmode.page.GreenModePageFragment
import live.kuaidian.tv.ui.login.LandingActivity
import live.kuaidian.tv.ui.role.leaderboard.RoleLeaderBoardTabFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HomeActivityTest {

    @Test
    fun homeTabShowsServerCategoriesAndFeedWhileNotifyAndMeNeedLogin() {
        MmkvStore.setInt("privacy_confirm_version", 106)
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().visible().get()
        // single requires exactly one HomeTabFragment, and requireView throws if its view is not
        // created yet.
        fun homeView() = activity.supportFragmentManager.fragments.filterIsInstance<HomeTabFragment>().single().requireView()

        // The stand-in's categories become the tabs; its entrance category ("推荐") opens with
        // its sections and collection cards.
        // (the app's built-in tabs show until the served ones arrive)
        pumpUntil {
            // texts gives the strip's texts as a list compared for equality, so both their order
            // and their count matter.
            texts(homeView()).containsAll(listOf("大家都在看", "长夜将明")) &&
                texts(homeView().findViewById<View>(R.id.tab_layout)!!) == listOf("追剧", "推荐", "高能", "悬疑")
        }

        // Logged out, the notification and me tabs open the landing screen and stay unselected.
        for (tab in listOf(R.id.home_navigation_notification_button, R.id.home_navigation_self_button)) {
            activity.findViewById<View>(tab)!!.performClick()
            // idle runs the click's queued main-thread work, so the started activity is recorded
            // before it is read.
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity consumes the intent, so the second pass of the loop sees only
            // the me button's start.
            assertEquals(LandingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            assertTrue(homeView().isShown)
        }

        activity.findViewById<View>(R.id.home_navigation_discovery_button)!!.performClick()
        // isResumed makes the wait last until the leaderboard fragment is the live tab, not merely
        // added.
        pumpUntil { activity.supportFragmentManager.fragments.any { it is RoleLeaderBoardTabFragment && it.isResumed } }
    }

    @Test
    fun homeTabComesBackWhenTeenModeEndsOnIt() {
        MmkvStore.setInt("privacy_confirm_version", 106)
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup().visible()
        val fragments = controller.get().supportFragmentManager
        // A home fragment that exists but has no view, or a hidden one, counts as not shown.
        fun homeShown() = fragments.fragments.any { it is HomeTabFragment && it.view?.isShown == true }
        pumpUntil { homeShown() }

        // As GreenModePasswordActivity does: the settings are saved and Home is started again.
        UserSession.instance.saveSettingInfo(UserSettings().apply { greenModePassword = "1234" })
        // newIntent redelivers to the running activity instead of creating another one.
        controller.newIntent(Intent(controller.get(), HomeActivity::class.java))
        pumpUntil { fragments.fragments.any { it is GreenModePageFragment } && !homeShown() }

        // A fresh UserSettings without the password is saved, so the next intent must bring the
        // home tab back.
        UserSession.instance.saveSettingInfo(UserSettings())
        controller.newIntent(Intent(controller.get(), HomeActivity::class.java))
        pumpUntil { homeShown() && fragments.fragments.none { it is GreenModePageFragment } }
    }
}
