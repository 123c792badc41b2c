/*
 * Follows the total-leaderboard deep link through SchemeActivity and builds HomeActivity from the
 * intent it starts. It then finds RoleLeaderBoardTabFragment among home's fragments. The test
 * waits for the total caption and the three role names, then checks the order in which those names
 * first appear.
 */
package live.kuaidian.tv.ui.role.leaderboard

import android.content.Intent
import android.net.Uri
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.AppDriver.texts
import live.kuaidian.tv.ui.global.SchemeActivity
import live.kuaidian.tv.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The role boost leaderboard, reached by its deep link, on its total tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RoleLeaderBoardTabFragmentTest {

    @Test
    fun theTotalLinkOpensHomeOnTheTotalBoardRankedByTotalBoost() {
        AppDriver.consented()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("cruciotv://role_leaderboard/total"))
        val scheme = Robolectric.buildActivity(SchemeActivity::class.java, link).setup().get()
        // The home screen is built from SchemeActivity's started intent, so it receives the link's
        // extras.
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(scheme).nextStartedActivity).setup().visible().get()
        // Null until exactly one board fragment exists and has a view.
        fun board() = home.supportFragmentManager.fragments.filterIsInstance<RoleLeaderBoardTabFragment>().singleOrNull()?.view

        // The stand-in's totals: 苏遥 6000, 沈砚 5000, 星星 900 (monthly: 沈砚 first). The podium
        // is drawn second, first, third from the left.
        pumpUntil { board()?.let { texts(it).containsAll(listOf("总榜按累计助力值排名", "苏遥", "沈砚", "星星")) } == true }
        val shown = texts(board()!!)
        // filter keeps only the three names and distinct keeps first appearances. With totals
        // 6000, 5000 and 900, a podium drawn second, first, third gives the 5000 name, then 6000,
        // then 900.
        assertEquals(listOf("沈砚", "苏遥", "星星"), shown.filter { it in setOf("沈砚", "苏遥", "星星") }.distinct())
    }
}
