package live.kuaidian.tv.ui.media

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import li.etc.widget.largedraweeview.DraweeImage
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.PhoneGallery
import live.kuaidian.tv.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LargePhotoActivityTest {

    @Test
    fun aNetworkImageIsSavedToTheGalleryOnceStorageIsGranted() {
        AppDriver.consented()
        PhoneGallery.install()
        val app = RuntimeEnvironment.getApplication()
        val info = DraweeImage.Builder().setUri(Uri.parse("https://img.streaming.example/img-save?w=720&f=jpeg")).setSize(720, 720).build()
        val intent = Intent(app, LargePhotoActivity::class.java).putExtra("LARGE_DRAWEE_INFO", info)
        val activity = Robolectric.buildActivity(LargePhotoActivity::class.java, intent).setup().get()
        val save = activity.findViewById<View>(R.id.save_view)!!
        pumpUntil { save.visibility == View.VISIBLE }

        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        save.performClick()
        pumpUntil { save.visibility == View.GONE }
        assertEquals("图片已保存到相册/Crucio TV", ShadowToast.getTextOfLatestToast())
        app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "relative_path=?", arrayOf("DCIM/Crucio TV"), null)!!.use {
            assertEquals(1, it.count)
        }
    }
}
