/*
 * The tests check the privacy consent screen that comes before the splash. The consent version
 * stored in MmkvStore decides whether AppPrivacyActivity asks again or goes straight to
 * SplashActivity. The helpers work together: launch sets or removes the stored version and starts
 * the activity. shown finds the visible one among views that share an id. nextStartedSplash yields
 * the next started activity only if it is the splash. The bundle_need_delay extra is false when
 * consent was already stored and true after agreeing on screen.
 */
package live.kuaidian.tv.ui.splash

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.MmkvStore
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppPrivacyActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The store outlives one test (MmkvStore keeps its instance), so the consent is not left behind. */
    @After
    fun forgetConsent() = MmkvStore.remove("privacy_confirm_version")

    private fun launch(storedVersion: Int?): AppPrivacyActivity {
        // A null version removes the key, which gives a first run. Any number is stored as the
        // confirmed version, for example 105 for an older consent.
        if (storedVersion == null) MmkvStore.remove("privacy_confirm_version") else MmkvStore.setInt("privacy_confirm_version", storedVersion)
        return Robolectric.buildActivity(AppPrivacyActivity::class.java).setup().get()
    }

    /** The shown view with this id (the consent views share their ids). */
    private fun Activity.shown(id: Int): View {
        // This is a depth-first search from the decor view. A view matches only if its id equals
        // the target and it is shown, so hidden views with the same id are skipped. The first
        // match in child order wins, and !! fails if none is shown.
        fun find(v: View): View? = if (v.id == id && v.isShown) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(window.decorView)!!
    }

    /**
     * Reading nextStartedActivity consumes the record. Any other activity, or none, gives null.
     */
    private fun nextStartedSplash() = shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == SplashActivity::class.java.name }

    @Test
    fun aVersionBelow106ShowsTheConsentAgainAnd106GoesStraightOn() {
        // The stored value 105 is below 106, so the update title shows, the activity stays open
        // and no splash starts.
        val older = launch(105)
        assertFalse(AppPrivacyActivity.isConfirmed())
        assertEquals(app.getString(R.string.privacy_alert_update_title), (older.shown(R.id.title) as TextView).text.toString())
        assertFalse(older.isFinishing)
        assertNull(nextStartedSplash())

        // With 106 stored, the activity finishes at once and starts the splash with
        // bundle_need_delay false. The default of true in getBooleanExtra makes a missing extra
        // fail.
        val current = launch(106)
        assertTrue(AppPrivacyActivity.isConfirmed())
        assertTrue(current.isFinishing)
        assertFalse(nextStartedSplash()!!.getBooleanExtra("bundle_need_delay", true))
    }

    @Test
    fun firstRunAsksForConsentDecliningAsksAgainAndAgreeingGoesOnToTheSplash() {
        val activity = launch(null)
        assertEquals(app.getString(R.string.privacy_alert_title), (activity.shown(R.id.title) as TextView).text.toString())

        // Declining neither finishes nor confirms. It swaps the title to the denied one and asks
        // again.
        activity.shown(R.id.cancel).performClick()
        assertEquals(app.getString(R.string.privacy_denied_title), (activity.shown(R.id.title) as TextView).text.toString())
        assertFalse(AppPrivacyActivity.isConfirmed())

        activity.shown(R.id.done).performClick()
        assertTrue(AppPrivacyActivity.isConfirmed())
        // The phone-state prompt: a denial still goes on.
        val request = shadowOf(activity).lastRequestedPermission
        // Agreeing requests READ_PHONE_STATE alone.
        assertArrayEquals(arrayOf(Manifest.permission.READ_PHONE_STATE), request.requestedPermissions)
        // A denial fed back through onRequestPermissionsResult must still start the splash, this
        // time with bundle_need_delay true. The default of false makes a missing extra fail.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(nextStartedSplash()!!.getBooleanExtra("bundle_need_delay", false))
        assertTrue(activity.isFinishing)
    }
}
