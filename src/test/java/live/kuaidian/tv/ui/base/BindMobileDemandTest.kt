/*
 * Opens u1's profile and makes the server answer the next follow call with code 101. It checks
 * that tapping Follow then opens AccountMobileCaptchaActivity with bundle_type 3. It then enters a
 * fresh phone number and the SMS code that AppDriver reads back, waits for the binding screen to
 * finish, and follows again, this time successfully. The two @After methods reset the shared
 * state: the session and the server switch.
 */
package live.kuaidian.tv.ui.base

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.core.os.bundleOf
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.ui.profile.ProfileFragment
import live.kuaidian.tv.ui.setting.account.AccountMobileCaptchaActivity
import live.kuaidian.tv.view.follow.FollowButton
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
class BindMobileDemandTest {

    @After
    fun logOut() = UserSession.getInstance().clear()
    private val app = RuntimeEnvironment.getApplication()

    /** The stand-in's switch (README): the next [count] follow calls for u1 answer code 101. */
    private fun demandBinding(count: Int) =
        AppDriver.standIn("maintenance", """{"path":"/v1/user/followings/u1","count":$count,"code":101}""")

    @After
    fun endSwitch() = demandBinding(0)

    @Test
    fun aCode101AnswerOpensThePhoneBindingScreen() {
        AppDriver.login()
        val intent = Intent(app, FragmentContainerActivity::class.java)
            .putExtra("INTENT_EXTRAS_FRAGMENT_CLASS_NAME", ProfileFragment::class.java.name)
            .putExtra("INTENT_EXTRAS_FRAGMENT_BUNDLE", bundleOf("bundle_uuid" to "u1"))
        // visible() attaches the window so that isShown can become true.
        val activity = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().visible().get()
        fun button() = activity.findViewById<FollowButton>(R.id.follow_button)!!
        pumpUntil { button().isShown }

        demandBinding(1)
        button().performClick()
        var started: Intent? = null
        // Reading nextStartedActivity consumes it, so each poll drops other started activities and
        // stops at the captcha screen, keeping its intent.
        pumpUntil { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == AccountMobileCaptchaActivity::class.java.name }?.also { started = it } != null }
        assertEquals(3, started!!.getIntExtra("bundle_type", 0))

        // the account binds a new phone with the SMS code, and the follow then goes through
        val bind = Robolectric.buildActivity(AccountMobileCaptchaActivity::class.java, started).setup().visible().get()
        // A random 8-digit tail after 171 gives an 11-digit number that is unlikely to be bound
        // already.
        val mobile = "171" + (10_000_000..99_999_999).random()
        bind.findViewById<EditText>(R.id.input_view_number)!!.setText(mobile)
        bind.findViewById<View>(R.id.next)!!.performClick()
        // Waits both for the code field to show and for the SMS code to be available before typing
        // it.
        pumpUntil { bind.findViewById<View>(R.id.input_view_verify)?.isShown == true && AppDriver.smsCode(mobile) != null }
        bind.findViewById<EditText>(R.id.input_view_verify)!!.setText(AppDriver.smsCode(mobile))
        pumpUntil { bind.isFinishing }
        // The switch was set for one call only, so this follow goes through.
        button().performClick()
        pumpUntil { button().text == app.getString(R.string.followed) }
    }
}
