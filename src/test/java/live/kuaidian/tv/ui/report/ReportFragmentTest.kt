/*
 * Starts a report on discussion d1 with the advertisement reason, from a bare host activity. It
 * attaches gallery photo 3 through a faked picker result and waits a fixed time for the upload.
 * Then it presses done and expects the success toast and the screen finishing. The session is
 * cleared after the test.
 */
package live.kuaidian.tv.ui.report

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.PhoneGallery
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.ui.base.FragmentContainerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReportFragmentTest {

    @After
    fun logOut() = UserSession.getInstance().clear()

    @Test
    fun aReportWithAGalleryPhotoIsSent() {
        AppDriver.login()
        PhoneGallery.install()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // ReportFragment.start launches from the host, and the intent it starts is used to build
        // the FragmentContainerActivity.
        ReportFragment.start(host, ReportRequests.withReason(ReportRequests.createObjectParams("d1", "collection_discussion"), "advertisement"))
        val report = Robolectric.buildActivity(FragmentContainerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The image view exists only once the fragment's view is in place.
        pumpUntil { report.findViewById<View>(R.id.image_view) != null }

        report.findViewById<View>(R.id.image_view)!!.performClick()
        val pick = shadowOf(report).nextStartedActivityForResult
        val photo = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 3)
        // Only INTENT_URIS is set here, with no data URI, and it holds a single image row.
        shadowOf(report).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("INTENT_URIS", arrayListOf(photo)))
        // A fixed wait, not a condition: the deadline is now plus 3000 ms, and pumping continues
        // until the clock passes it.
        val uploaded = System.currentTimeMillis() + 3000
        pumpUntil { System.currentTimeMillis() > uploaded }

        report.findViewById<View>(R.id.done)!!.performClick()
        pumpUntil { ShadowToast.getTextOfLatestToast() == "举报成功，我们会尽快处理" }
        // Read after the toast appears, when the screen has already asked to finish.
        assertEquals(true, report.isFinishing)
    }
}
