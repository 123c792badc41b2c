package live.kuaidian.tv.ui.share

import android.app.Activity
import android.provider.MediaStore
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.PhoneGallery
import live.kuaidian.tv.R
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailActivity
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
class CollectionPosterShareActivityTest {

    @Test
    fun theCollectionPosterIsSavedToTheGallery() {
        AppDriver.consented()
        PhoneGallery.install()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        CollectionDetailActivity.startActivity(host, "c1")
        val detail: FragmentActivity = Robolectric.buildActivity(CollectionDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().visible().get()
        pumpUntil { detail.findViewById<View>(R.id.share_view)?.isShown == true }
        detail.findViewById<View>(R.id.share_view)!!.performClick()
        pumpUntil { detail.supportFragmentManager.fragments.any { it is DialogFragment } }
        val dialog = detail.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().requireDialog()
        dialog.findViewById<View>(R.id.share_poster_view)!!.performClick()

        val poster = Robolectric.buildActivity(CollectionPosterShareActivity::class.java, shadowOf(detail).nextStartedActivity).setup().visible().get()
        pumpUntil { poster.findViewById<View>(R.id.screen_shoot_layout)!!.width > 0 }
        poster.findViewById<View>(R.id.save_local_view)!!.performClick()
        pumpUntil { ShadowToast.getTextOfLatestToast() == "图片已保存到相册/Crucio TV" }
        RuntimeEnvironment.getApplication().contentResolver
            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "relative_path=?", arrayOf("DCIM/Crucio TV"), null)!!
            .use { assertEquals(1, it.count) }
    }
}
