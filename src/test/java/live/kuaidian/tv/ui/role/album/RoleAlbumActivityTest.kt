/*
 * Opens the album activity for role r1 the way the role page does. The upload test logs in and
 * empties pending result-starts. It clicks upload until a picker starts, answers with gallery
 * photo 3, waits for the success toast, and checks the local server's log for the POST to r1's
 * images. The logged-out test clears the session and expects the upload button to start
 * LandingActivity.
 */
package live.kuaidian.tv.ui.role.album

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import java.io.File
import li.etc.mediapicker.PickerActivity
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.PhoneGallery
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.ui.login.LandingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast

/** A role's album lists its photos, and a photo from the phone's gallery is uploaded to it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RoleAlbumActivityTest {
    /**
     * The test application, used to build intents and to look up string resources.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** The album as the role page's album button opens it (no preloaded page). */
    private fun open() = Robolectric.buildActivity(
        RoleAlbumActivity::class.java, Intent(app, RoleAlbumActivity::class.java).putExtra("bundle_uuid", "r1")
    ).setup().visible().get()

    @Test
    fun aGalleryPhotoIsUploadedToTheAlbum() {
        AppDriver.login()
        PhoneGallery.install()
        val album = open()
        // Removes every start-for-result queued before this point, so the loop below sees only
        // what the upload button starts.
        while (shadowOf(album).nextStartedActivityForResult != null) continue // the login's own starts
        // The button does nothing until the first page told the remaining quota.
        var started: ShadowActivity.IntentForResult? = null
        // The click repeats on each pump, and started holds the first queued request, which ends
        // the wait.
        pumpUntil { album.findViewById<View>(R.id.upload)!!.performClick(); started = shadowOf(album).nextStartedActivityForResult; started != null }
        val pick = started!!
        // The request must be for PickerActivity, the gallery picker whose result is faked next.
        assertEquals(PickerActivity::class.java.name, pick.intent.component!!.className)
        val photo = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 3L)
        shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("INTENT_URIS", arrayListOf(photo)))
        pumpUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.role_image_upload_success) }
        // Reads the server log relative to the working directory. The POST path for r1 proves that
        // the upload reached the server.
        val log = File("stubs/server/run/server.log").readLines()
        assertTrue(log.any { it.contains("POST /v1/collections/roles/r1/images") })
    }

    @Test
    fun loggedOutTheUploadButtonOpensTheLandingPage() {
        AppDriver.consented()
        UserSession.instance.clear() // an earlier test's login stays in the session object
        val album = open()
        album.findViewById<View>(R.id.upload)!!.performClick()
        // The landing page is read straight after the click, with no pumping, from the album's own
        // shadow.
        assertEquals(LandingActivity::class.java.name, shadowOf(album).nextStartedActivity.component!!.className)
    }
}
