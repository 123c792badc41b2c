/*
 * Logs in, installs PhoneGallery and opens DiscussEditorActivity for collection c1 with an empty
 * list. The pick_photo_view click must start PickerActivity for a result. Two MediaStore image
 * URIs come back, and one is deleted from the grid. After text is typed and a four-second pumped
 * wait, done is clicked. The activity must finish with RESULT_OK and a bundle_json extra holding
 * the text and exactly one img-up- match.
 */
package live.kuaidian.tv.ui.discuss.editor

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import li.etc.mediapicker.PickerActivity
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.PhoneGallery
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DiscussEditorActivityTest {

    @After
    fun logOut() = UserSession.getInstance().clear()

    @Test
    fun pickedPhotosShowInTheEditorAndThoseLeftArePostedAfterTheirUploads() {
        AppDriver.login()
        PhoneGallery.install()
        val intent = DiscussEditorActivity.createIntent(RuntimeEnvironment.getApplication(), "c1", emptyList())
        val activity = Robolectric.buildActivity(DiscussEditorActivity::class.java, intent).setup().get()

        activity.findViewById<View>(R.id.pick_photo_view)!!.performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        // The picker must be the media picker's PickerActivity, named by its class.
        assertEquals(PickerActivity::class.java.name, pick.intent.component!!.className)
        val photos = arrayListOf(1L, 2L).map { ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, it) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("INTENT_URIS", ArrayList(photos)))
        // The grid shows the photos at once, and they alone enable 发布.
        val grid = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        // Checked without pumping, right after the result: the grid is shown and done is enabled
        // before any text is typed.
        assertTrue(grid.isShown && activity.findViewById<View>(R.id.done)!!.isEnabled)
        // Waits until position 1 is laid out, so both photos are bound before one is deleted.
        pumpUntil { grid.findViewHolderForAdapterPosition(1) != null }
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.delete)!!.performClick()
        // The wait expects itemCount 2 once one of the two photos has been removed.
        pumpUntil { grid.adapter!!.itemCount == 2 }
        activity.findViewById<EditText>(R.id.editor_view)!!.setText("两张图删一张的讨论，写满十个字")
        val uploaded = System.currentTimeMillis() + 4000
        // A fixed 4000 ms wait, pumped so the main looper keeps running, gives the photo uploads
        // time before done is pressed.
        pumpUntil { System.currentTimeMillis() > uploaded }

        activity.findViewById<View>(R.id.done)!!.performClick()
        pumpUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val posted = shadowOf(activity).resultIntent.getStringExtra("bundle_json")!!
        // Two photos were picked and one deleted, so bundle_json must show exactly one img-up-
        // match. posted doubles as the failure message.
        assertTrue(posted, posted.contains("两张图删一张的讨论") && Regex("img-up-").findAll(posted).count() == 1)
    }
}
