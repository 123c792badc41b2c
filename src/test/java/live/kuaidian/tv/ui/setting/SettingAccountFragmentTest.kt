/*
 * Each test logs in through AppDriver, opens SettingAccountFragment, and waits with pumpUntil
 * until the account data has filled a view. Only then does it tap and check the page texts, the
 * clipboard or the next started activity. The invite code and the QQ label act as the signals that
 * loading is done, because the page fills them after it opens.
 */
package live.kuaidian.tv.ui.setting

import android.content.ClipboardManager
import android.view.View
import android.widget.TextView
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.AppDriver.texts
import live.kuaidian.tv.R
import live.kuaidian.tv.network.api.AccountApi
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.ui.setting.account.AccountMobileCaptchaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The account page's bindings and invite code. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SettingAccountFragmentTest {
    /** The session is a process-wide singleton: later test classes start logged out, as a fresh install. */
    @After
    fun logOut() = UserSession.getInstance().clear()

    /**
     * This is the Robolectric application. Its shadow records started activities, and its
     * clipboard service receives the copied code.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theAccountShowsTheBoundMobileAndAnInviteCodeThatATapCopies() {
        // The random eight-digit suffix gives an eleven-digit number such as 17212345678. That
        // makes it unlikely to match a number left on the server by an earlier run.
        val mobile = "172" + (10_000_000..99_999_999).random()
        AppDriver.login(mobile)
        val account = AppDriver.openFragment(SettingAccountFragment::class.java).get()
        val code = account.findViewById<TextView>(R.id.user_code_view)!!
        // The code view fills only after the account loads, so the checks wait until it is both
        // shown and non-empty.
        pumpUntil { code.isShown && code.text.isNotEmpty() }

        val shown = texts(account.window.decorView)
        // Exactly two page texts must equal "未绑定" for a freshly logged-in account. The assertion
        // message lists every text found, so a failure shows what the page held.
        assertTrue(shown.toString(), mobile in shown && shown.count { it == "未绑定" } == 2)
        code.performClick()
        // The tap must place the shown code, unchanged, as the first clip item. A missing clip
        // fails through !! rather than comparing against null.
        assertEquals(code.text.toString(), app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun aBoundMobileAsksBeforeOpeningTheChangeNumberFlow() {
        AppDriver.login()
        val account = AppDriver.openFragment(SettingAccountFragment::class.java).get()
        pumpUntil { account.findViewById<TextView>(R.id.user_code_view)!!.text.isNotEmpty() } // the account has loaded
        // Earlier starts are cleared first, so the null check below sees only what the row tap
        // starts.
        shadowOf(app).clearNextStartedActivities()
        account.findViewById<View>(R.id.bind_mobile_layout)!!.performClick()
        // A bound mobile number brings up a confirmation dialog first, so no activity may have
        // started yet.
        assertEquals(null, shadowOf(app).peekNextStartedActivity())

        AppDriver.tapDialog("确定")
        // The start can come after the dialog's click is processed on the looper, so the test
        // waits for it instead of reading at once.
        pumpUntil { shadowOf(app).peekNextStartedActivity() != null }
        val change = shadowOf(app).nextStartedActivity
        assertEquals(AccountMobileCaptchaActivity::class.java.name, change.component!!.className)
        assertEquals(4, change.getIntExtra("bundle_type", 0))
    }

    @Test
    fun aBoundQqIsUnboundAfterAskingAndTheRowShowsItUnbound() {
        AppDriver.login()
        val openid = "qq" + System.nanoTime()
        // The QQ binding happens before the page opens, so the page's first load already returns
        // this openid. nanoTime keeps the openid distinct between runs.
        AccountApi.bindQq(openid, "token", "union").blockingGet()
        val account = AppDriver.openFragment(SettingAccountFragment::class.java).get()
        val qq = account.findViewById<TextView>(R.id.bind_qq_text_view)!!
        pumpUntil { qq.text.toString() == openid }

        account.findViewById<View>(R.id.bind_qq_layout)!!.performClick()
        AppDriver.tapDialog("确定")
        // The label must return to the same text that an unbound row shows in the first test.
        pumpUntil { qq.text.toString() == "未绑定" }
    }
}
