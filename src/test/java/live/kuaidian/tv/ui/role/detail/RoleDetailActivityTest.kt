/*
 * Covers the role page opened by role uuid. The tests check its texts and follow button, the
 * description sheet behind expand, and following and unfollowing with server-log checks. They also
 * check the redirect when logged out, and boosting with battery. boostDialog waits for the
 * electric view, opens RoleBoostDialog and returns its view, and both boost tests use it. One test
 * sets 60 battery for the user through AppDriver.standIn; the other sets none. No @After clears
 * the session here, so the logged-out test clears it itself.
 */
package live.kuaidian.tv.ui.role.detail

import android.content.Intent
import android.view.View
import android.widget.TextView
import java.io.File
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.AppDriver.texts
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.ui.login.LandingActivity
import live.kuaidian.tv.ui.role.detail.info.RoleDetailDescDialog
import live.kuaidian.tv.ui.role.leaderboard.boost.RoleBoostDialog
import live.kuaidian.tv.ui.role.leaderboard.boost.RoleBoostSuccessDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A role's page and its description, following the role, and boosting it with battery. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RoleDetailActivityTest {
    /**
     * The test application, used to build intents and resolve strings.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** The role page as RoleDetailActivity.startActivity opens it. */
    private fun open(role: String) = Robolectric.buildActivity(
        RoleDetailActivity::class.java, Intent(app, RoleDetailActivity::class.java).putExtra("bundle_uuid", role)
    ).setup().visible().get()

    /**
     * Looks the button up on each call, so every check reads the current view, and throws if it is
     * missing.
     */
    private fun RoleDetailActivity.followButton() = findViewById<TextView>(R.id.follow_button)!!

    @Test
    fun theRolePageShowsTheRoleItsCollectionAndTheTabs() {
        AppDriver.consented()
        val page = open("r1")
        // The description is long, so only its opening is matched, with startsWith.
        pumpUntil { texts(page.window.decorView).let { t -> t.containsAll(listOf("沈砚", "主角", "长夜将明", "档案", "相册")) && t.any { it.startsWith("县衙仵作，心细如发。") } } }
        assertTrue(page.followButton().isShown)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured, so the long description is cut and 展开 shows
    fun expandOpensTheWholeDescriptionAndItsCloseShutsIt() {
        AppDriver.consented()
        val page = open("r1")
        // The expand view shows only when measured text is cut, which needs the native graphics
        // mode on this test.
        pumpUntil { page.findViewById<View>(R.id.expand_view)!!.isShown }
        page.findViewById<View>(R.id.expand_view)!!.performClick()
        // Null while no RoleDetailDescDialog is attached, so it serves both to wait for the sheet
        // and to wait for it to go.
        fun sheet() = page.supportFragmentManager.fragments.filterIsInstance<RoleDetailDescDialog>().singleOrNull()
        pumpUntil { sheet()?.dialog?.isShowing == true }
        val view = sheet()!!.requireView()
        assertEquals("沈砚", view.findViewById<TextView>(R.id.name_view)!!.text)
        // The sheet's text ends with a sentence the cut page text does not show, so endsWith
        // proves the whole description is there.
        assertTrue(view.findViewById<TextView>(R.id.desc_view)!!.text.endsWith("夜里翻阅旧案卷宗。"))
        view.findViewById<View>(R.id.close_view)!!.performClick()
        // Waiting for the fragment to be removed shows that the close dismissed it, not just hid
        // it.
        pumpUntil { sheet() == null }
    }

    @Test
    fun aLoggedInUserFollowsTheRoleAndUndoesIt() {
        AppDriver.login()
        val page = open("r2")
        // Waits for the not-followed label first, so the first click starts from a known state.
        pumpUntil { page.followButton().isShown && page.followButton().text == app.getString(R.string.follow_plus) }
        page.followButton().performClick()
        pumpUntil { page.followButton().isShown && page.followButton().text == app.getString(R.string.followed) }
        page.followButton().performClick()
        pumpUntil { page.followButton().isShown && page.followButton().text == app.getString(R.string.follow_plus) }
        val log = File("stubs/server/run/server.log").readText()
        // Both requests for r2 in one log show that the follow and the undo each reached the
        // server.
        assertTrue(log.contains("PUT /v1/user/following_collection_roles/r2") && log.contains("DELETE /v1/user/following_collection_roles/r2"))
    }

    @Test
    fun loggedOutTheFollowButtonOpensTheLandingPage() {
        AppDriver.consented()
        UserSession.instance.clear() // an earlier test's login stays in the session object
        val page = open("r2")
        pumpUntil { page.followButton().isShown }
        page.followButton().performClick()
        // Read from the application's shadow, not the activity's, and without pumping after the
        // click.
        assertEquals(LandingActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    private fun boostDialog(page: RoleDetailActivity): View {
        // The electric view may not exist yet, hence the safe call compared with true.
        pumpUntil { page.findViewById<View>(R.id.electric_view)?.isShown == true }
        page.findViewById<View>(R.id.electric_view)!!.performClick()
        // Waits until the dialog fragment has a view, so requireView below cannot throw.
        pumpUntil { page.supportFragmentManager.fragments.any { it is RoleBoostDialog && it.view != null } }
        return page.supportFragmentManager.fragments.filterIsInstance<RoleBoostDialog>().single().requireView()
    }

    @Test
    fun aBoostSpendsTheChosenBattery() {
        val user = AppDriver.login()
        // The test's own battery for the user (the stand-in's switch; credits are paid for).
        AppDriver.standIn("battery", """{"user":"${user.uuid}","battery":60}""")
        val page = open("r3")
        val dialog = boostDialog(page)
        // The dialog shows the battery as text, so 60 confirms the balance has loaded before a
        // choice is made.
        pumpUntil { dialog.findViewById<TextView>(R.id.subtitle_battery_count_view)!!.text == "60" }
        // Picks the 50 option. After confirming, the session balance should be 60 − 50 = 10.
        dialog.findViewById<View>(R.id.charge_battery_x50_view)!!.performClick()
        dialog.findViewById<View>(R.id.confirm_view)!!.performClick()
        pumpUntil { page.supportFragmentManager.fragments.any { it is RoleBoostSuccessDialog } }
        // Checked after the success dialog appears, when the session balance has been updated.
        assertEquals(10, UserSession.instance.getBalanceInfo().battery)
    }

    @Test
    fun withoutEnoughBatteryTheBoostCannotBeConfirmed() {
        AppDriver.login()
        // No battery is set for this user, so the count should read 0.
        val dialog = boostDialog(open("r3"))
        val confirm = dialog.findViewById<TextView>(R.id.confirm_view)!!
        pumpUntil { dialog.findViewById<TextView>(R.id.subtitle_battery_count_view)!!.text == "0" }
        // With 0 battery the confirm button is disabled, and its text becomes the
        // not-enough-battery string.
        assertFalse(confirm.isEnabled)
        assertEquals(app.getString(R.string.battery_not_enough), confirm.text)
    }
}
