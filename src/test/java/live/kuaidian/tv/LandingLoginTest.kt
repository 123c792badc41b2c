/*
 * One Robolectric test walks the phone-number login path through three activities by hand. Each
 * next activity is built from the intent the previous one started, so it gets the same extras the
 * app passed. AppDriver supplies the consent, runs the loopers until a condition holds, and
 * reports the SMS code sent to a number. The @After hook clears UserSession, so later tests start
 * logged out.
 */
package live.kuaidian.tv

import android.app.Activity
import android.view.View
import android.widget.EditText
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.ui.account.SsoLoginActivity
import live.kuaidian.tv.ui.login.LandingActivity
import live.kuaidian.tv.ui.setting.account.AccountMobileCaptchaActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LandingLoginTest {

    @After
    fun logOut() = UserSession.getInstance().clear()

    /** Landing page's phone button (no one-click here) → number → the SMS code → logged in. */
    @Test
    fun landingPhoneButtonLogsInWithTheSmsCode() {
        AppDriver.consented()
        // "171" followed by eight random digits gives an 11-digit number such as 17112345678, so
        // separate runs rarely ask for a code for the same number.
        val mobile = "171" + (10_000_000..99_999_999).random()
        val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        landing.findViewById<View>(R.id.landing_privacy_view)!!.performClick()
        landing.findViewById<View>(R.id.landing_mobile_captcha_without_one_click_view)!!.performClick()
        // nextStartedActivity consumes the intent that the landing page started, and the captcha
        // screen is built from that intent.
        val captcha = Robolectric.buildActivity(AccountMobileCaptchaActivity::class.java, shadowOf(landing).nextStartedActivity).setup().get()
        captcha.findViewById<EditText>(R.id.input_view_number)!!.setText(mobile)
        captcha.findViewById<View>(R.id.next)!!.performClick()
        // The code is requested asynchronously. smsCode stays null until a code has been sent to
        // this number, so the loopers are pumped until it appears.
        AppDriver.pumpUntil { AppDriver.smsCode(mobile) != null }
        captcha.findViewById<EditText>(R.id.input_view_verify)!!.setText(AppDriver.smsCode(mobile))
        AppDriver.pumpUntil { shadowOf(captcha).peekNextStartedActivity() != null }

        val login = Robolectric.buildActivity(SsoLoginActivity::class.java, shadowOf(captcha).nextStartedActivity).setup()
        // The login activity finishing marks the end of the flow. Only after that are its result
        // code and the stored user checked.
        AppDriver.pumpUntil { login.get().isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login.get()).resultCode)
        assertNotNull(UserSession.instance.user)
    }
}
