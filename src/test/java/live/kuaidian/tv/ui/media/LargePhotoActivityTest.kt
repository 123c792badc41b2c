/*
 * Runs the full-size photo screen under Robolectric, with native graphics and a fixed phone size.
 * The first test builds LargePhotoActivity from an intent that carries a DraweeImage. It grants
 * storage, presses save, and checks both the toast and one MediaStore row in the gallery that
 * PhoneGallery installs. The second test reaches the same screen through a deep link and a tap on
 * a discussion image. It then sends a real down/up touch at the save button's centre, so the view
 * hierarchy decides which view receives it. Both tests wait on asynchronous work with pumpUntil.
 */
package live.kuaidian.tv.ui.media

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.os.DialogUtils
import li.etc.widget.largedraweeview.DraweeImage
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.PhoneGallery
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.DeepLinkRouter
import live.kuaidian.tv.connectivity.MmkvStore
import live.kuaidian.tv.view.dialog.StoragePermissionDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LargePhotoActivityTest {

    @Test
    fun aNetworkImageIsSavedToTheGalleryOnceStorageIsGranted() {
        // Both calls come before buildActivity, because setup() runs the activity's create, start
        // and resume steps at once.
        AppDriver.consented()
        PhoneGallery.install()
        val app = RuntimeEnvironment.getApplication()
        // The image is a network URI with a 720 by 720 size, passed under the LARGE_DRAWEE_INFO
        // key.
        val info = DraweeImage.Builder().setUri(Uri.parse("https://img.streaming.example/img-save?w=720&f=jpeg")).setSize(720, 720).build()
        val intent = Intent(app, LargePhotoActivity::class.java).putExtra("LARGE_DRAWEE_INFO", info)
        val activity = Robolectric.buildActivity(LargePhotoActivity::class.java, intent).setup().get()
        val save = activity.findViewById<View>(R.id.save_view)!!
        // pumpUntil runs the loopers until the button is visible, so the click below acts on a
        // shown button.
        pumpUntil { save.visibility == View.VISIBLE }

        // Storage is granted after setup but before the click, so the save path finds the
        // permissions already held. The second test, which grants nothing, expects the permission
        // dialog instead.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        save.performClick()
        // The button turning GONE marks the end of the save, so the toast and MediaStore checks
        // come after it.
        pumpUntil { save.visibility == View.GONE }
        assertEquals("图片已保存到相册/Crucio TV", ShadowToast.getTextOfLatestToast())
        // A count of exactly 1 under that relative path shows that the image was written once,
        // into that folder.
        app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "relative_path=?", arrayOf("DCIM/Crucio TV"), null)!!.use {
            assertEquals(1, it.count)
        }
    }

    @Test
    fun saveButtonShowsOverTheImageAndTakesATouch() {
        // Writes the privacy-confirm version straight into MmkvStore instead of calling
        // AppDriver.consented.
        MmkvStore.setInt("privacy_confirm_version", 106)
        // d2's photo, tapped on its discussion page.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The router starts the discussion page from a bare host activity, and start rebuilds that
        // page from the host's started intent.
        DeepLinkRouter.handle(from, Uri.parse("cruciotv://collection_discussion_detail/d2"))
        val page = start(shadowOf(from).nextStartedActivity)
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)!!
        // The row and its image are bound asynchronously, so the wait covers the row existing and
        // the image being on screen.
        pumpUntil { list.childCount > 0 && list.getChildAt(0).findViewById<View>(R.id.image_view)?.isShown == true }
        list.getChildAt(0).findViewById<View>(R.id.image_view)!!.performClick()
        // The image tap starts one more activity, and the assertion pins its class to
        // LargePhotoActivity.
        val photo = start(shadowOf(page).nextStartedActivity) as AppCompatActivity
        assertEquals(LargePhotoActivity::class.java, photo.javaClass)

        val save = photo.findViewById<View>(R.id.save_view)!!
        pumpUntil { save.isShown }
        // A finger on the button: it is above the image, so the save runs (here: storage permission asked).
        val at = IntArray(2).also(save::getLocationInWindow)
        val x = at[0] + save.width / 2f
        val y = at[1] + save.height / 2f
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // The events go through the decor view, not performClick, so hit-testing picks the
            // view under the point; a view stacked above the button would take them instead. Both
            // events share time t and meta state 0.
            photo.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        }
        // No storage permission was granted here, so the save running shows up as a
        // StoragePermissionDialog.
        pumpUntil { DialogUtils.isDialogShowing(StoragePermissionDialog::class.java, photo.supportFragmentManager) }
    }

    /**
     * Loads the class named by the intent's component and builds it with that same intent, made
     * visible. asSubclass throws if the class is not an Activity.
     */
    private fun start(intent: android.content.Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().visible().get()
}
