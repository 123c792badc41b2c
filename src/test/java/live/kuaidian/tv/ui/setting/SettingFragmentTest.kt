/*
 * The tests drive the main settings page through AppDriver. They cover logout, checked against the
 * server's request log and the stored session, and the rows hidden when logged out. They also
 * cover cache clearing, checked against a real file in the cache folder. Finally they cover the
 * domain switch, which appears only after the constants list the nerds_info feature. UserSession
 * is process-wide, so logOut runs after each test.
 */
package live.kuaidian.tv.ui.setting

import android.view.View
import android.widget.TextView
import java.io.File
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.AppDriver.texts
import live.kuaidian.tv.R
import live.kuaidian.tv.config.ConstantRepository
import live.kuaidian.tv.config.StoragePaths
import live.kuaidian.tv.connectivity.InfoPrefetcher
import live.kuaidian.tv.connectivity.MmkvStore
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.tools.AppUtils
import live.kuaidian.tv.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Settings: log out, clear the cache, switch the API domain. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SettingFragmentTest {
    /** The session is a process-wide singleton: later test classes start logged out, as a fresh install. */
    @After
    fun logOut() = UserSession.getInstance().clear()

    /**
     * The log path is relative to the working directory. Tests note its line count before acting
     * and search only the lines appended after, so requests from earlier tests can't satisfy an
     * assertion.
     */
    private val log = File("stubs/server/run/server.log")

    @Test
    fun logoutTellsTheServerClearsTheSessionAndOpensHome() {
        AppDriver.login()
        // Earlier starts are cleared so the activity read at the end is the one the logout opens,
        // not one left over from setup.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        val settings = AppDriver.openFragment(SettingFragment::class.java).get()
        val before = log.readLines().size
        settings.findViewById<View>(R.id.logout_view)!!.performClick()
        // The page finishes its host activity at the end of logout. Waiting for that lets the
        // request, the session and the home start all be checked afterwards.
        pumpUntil { settings.isFinishing }

        assertTrue(log.readLines().drop(before).any { "POST /v1/account/logout" in it })
        assertFalse(UserSession.getInstance().isLoggedIn())
        // The stored ticket in MmkvStore must be gone, not just the in-memory session.
        assertNull(MmkvStore.getString("ticket"))
        assertEquals(HomeActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun loggedOutTheAccountAndLogoutRowsAreHidden() {
        // This test gives only consent and no login, so the session is empty and both rows must be
        // GONE.
        AppDriver.consented()
        val settings = AppDriver.openFragment(SettingFragment::class.java).get()
        assertEquals(View.GONE, settings.findViewById<View>(R.id.account_view)!!.visibility)
        assertEquals(View.GONE, settings.findViewById<View>(R.id.logout_view)!!.visibility)
    }

    @Test
    fun clearCacheEmptiesTheCacheAndShowsZero() {
        AppDriver.consented()
        // The file holds 300,000 zero bytes, so the size shown before clearing can't be the zero
        // size.
        val junk = File(StoragePaths.CacheDirs.cacheDir, "junk.bin").apply { writeBytes(ByteArray(300_000)) }
        val settings = AppDriver.openFragment(SettingFragment::class.java).get()
        val size = settings.findViewById<TextView>(R.id.cache_value_view)!!
        pumpUntil { size.text.isNotEmpty() }
        // The expected value comes from AppUtils.formatFileSize(0) rather than a literal, so the
        // check doesn't depend on the unit text it produces.
        assertNotEquals(AppUtils.formatFileSize(0), size.text.toString())

        settings.findViewById<View>(R.id.clear_cache_view)!!.performClick()
        // The test waits for both the file's removal and the zero label, since the two may
        // complete at different times.
        pumpUntil { !junk.exists() && size.text.toString() == AppUtils.formatFileSize(0) }
    }

    @Test
    fun nerdsInfoOffersTheDomainSwitchWhichStoresTheChosenDomain() {
        AppDriver.consented()
        // The constants carry nerds_info only for this prefetch. The finally block restores an
        // empty feature list even if the wait times out, so later tests don't see the switch.
        AppDriver.standIn("constants", """{"features": ["nerds_info"]}""")
        try {
            InfoPrefetcher().run()
            pumpUntil { ConstantRepository.hasNerdsInfo }
        } finally {
            AppDriver.standIn("constants", """{"features": []}""")
        }
        // The page opens only after hasNerdsInfo is true, so the row's visibility is decided with
        // the feature present.
        val settings = AppDriver.openFragment(SettingFragment::class.java).get()
        val changeDomain = settings.findViewById<View>(R.id.change_domain_view)!!
        assertTrue(changeDomain.isShown)
        changeDomain.performClick()
        // AppDriver.next() returns the domain list that the row tap opened.
        val domains = AppDriver.next()
        domains.findViewById<View>(R.id.change_domain_beta)!!.performClick()

        // Choosing the beta entry stores its domain under debug_domain, and the latest dialog must
        // name that same domain.
        assertEquals("staging-server.example", MmkvStore.getString("debug_domain"))
        assertTrue("切换域名：staging-server.example" in texts(ShadowDialog.getLatestDialog().window!!.decorView))
    }

    @Test
    fun anEmptyCustomDomainIsRefused() {
        AppDriver.consented()
        val domains = AppDriver.openFragment(SettingChangeDomainFragment::class.java).get()
        domains.findViewById<View>(R.id.change_domain_custom)!!.performClick()
        // Confirming while the custom field is still empty must give the "不能为空" toast and leave
        // debug_domain unset.
        AppDriver.tapDialog("确定")
        pumpUntil { ShadowToast.getTextOfLatestToast() == "不能为空" }
        assertNull(MmkvStore.getString("debug_domain"))
    }
}
