/*
 * Seeds what a login leaves behind: a ticket string in MmkvStore, a "token" cookie in the shared
 * Base64StringCodec jar, and the user, settings and balance. It then checks that UserSession
 * reports a logged-in user, and that clear() removes all of that while leaving the privacy consent
 * version alone. The cookie is read both through the singleton jar and through a fresh
 * Base64StringCodec built on the app, so both the jar's memory and storage are covered. The last
 * check shows that a user alone, without a ticket, does not count as logged in.
 */
package live.kuaidian.tv.connectivity

import android.content.Context
import com.tencent.mmkv.MMKV
import li.etc.c.p.T
import live.kuaidian.tv.App
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.model.config2.UserSettings
import live.kuaidian.tv.model.device.BatteryReport
import okhttp3.Cookie
import okhttp3.HttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A sandbox of its own: the cookie jar singleton of an earlier test's app would hold that app's storage.
@Config(instrumentedPackages = ["live.kuaidian.tv.connectivity"])
class UserSessionTest {

    private val api = HttpUrl.parse("https://api.streaming.example/v1/user/self")!!

    @Test
    fun loginKeepsTicketUserAndCookieUntilLogoutClearsThem() {
        val app = RuntimeEnvironment.getApplication()
        // Sets App's static context field by reflection to the test application before UserSession
        // or the jar is first used.
        App::class.java.getDeclaredField("context").apply { isAccessible = true }.set(null, app as Context)
        MMKV.initialize(app) {}
        val session = UserSession.getInstance()

        // What the login screen stores: the encrypted ticket, the "token" cookie and the user.
        MmkvStore.setString("ticket", T.bytesToBase64(T.e("ticket 1+2".toByteArray())))
        Base64StringCodec.getInstance().saveCookie(
            Cookie.Builder().domain("api.streaming.example").name("token").value("ticket 1+2").build()
        )
        session.saveUser(UserProfile().apply { uuid = "u3"; name = "u3" })
        session.saveSettingInfo(UserSettings().apply { greenModePassword = "1234" })
        session.saveBalanceInfo(BatteryReport().apply { battery = 5 })
        MmkvStore.setInt("privacy_confirm_version", 106)

        assertTrue(session.isLoggedIn())
        assertEquals("u3", session.user!!.uuid)
        // encodeTicket is the ticket form-URL-encoded: the space becomes "+" and the "+" becomes
        // "%2B", so "ticket 1+2" turns into "ticket+1%2B2".
        assertEquals("ticket+1%2B2", session.encodeTicket)
        // Green mode is on because the saved settings carry a green-mode password; after clear()
        // it reads off.
        assertTrue(session.isGreenMode())
        // A new jar reads the stored (encoded) cookie back.
        assertEquals("ticket 1+2", Base64StringCodec(app).loadForRequest(api).single().value())

        session.clear()

        assertFalse(session.isLoggedIn())
        assertNull(session.user)
        // Every key in LOGOUT_CLEAR_KEYS must read back as null after clear(); the key itself
        // serves as the assertion message.
        for (key in MmkvStore.LogoutKeys.LOGOUT_CLEAR_KEYS) {
            assertNull(key, MmkvStore.getString(key))
        }
        assertFalse(session.isGreenMode())
        assertEquals(0, session.getBalanceInfo().battery)
        // The consent version is not among the logout keys, so it keeps its value of 106.
        assertEquals(106, MmkvStore.getInt("privacy_confirm_version"))
        assertTrue(Base64StringCodec.getInstance().loadForRequest(api).isEmpty())
        // A fresh jar reading storage also finds no cookie, so clear() removed the persisted copy
        // and not only the one in memory.
        assertTrue(Base64StringCodec(app).loadForRequest(api).isEmpty())

        // A stored user without a ticket is not a logged-in user.
        session.saveUser(UserProfile().apply { uuid = "u3"; name = "u3" })
        assertFalse(session.isLoggedIn())
    }
}
