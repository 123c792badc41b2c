/*
 * Walks through an avatar change. Login returns the user, whose current avatar uuid is kept. The
 * editor fragment is hosted in FragmentContainerActivity, and the avatar click starts a picker for
 * a result. The test answers with a gallery photo, the editor starts CropImageActivity, and the
 * crop's result is fed back. Robolectric starts no activity by itself, so each result is passed
 * back by hand with receiveResult. The test ends when the session user's avatar uuid has changed
 * and carries the upload prefix.
 */
package live.kuaidian.tv.ui.profile.editor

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
import live.kuaidian.tv.ui.crop.CropImageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileEditorFragmentTest {

    @After
    fun logOut() = UserSession.getInstance().clear()

    @Test
    fun aGalleryPhotoIsCroppedAndSavedAsTheAvatar() {
        // Keeps the old avatar uuid so the later wait can tell when the session user has been
        // updated.
        val before = AppDriver.login().avatarUuid
        PhoneGallery.install()
        val app = RuntimeEnvironment.getApplication()
        val editor = Robolectric.buildActivity(
            FragmentContainerActivity::class.java,
            Intent(app, FragmentContainerActivity::class.java).putExtra("INTENT_EXTRAS_FRAGMENT_CLASS_NAME", ProfileEditorFragment::class.java.name)
        ).setup().get()

        editor.findViewById<View>(R.id.avatar_view)!!.performClick()
        val pick = shadowOf(editor).nextStartedActivityForResult
        // Image row 5 of the gallery. The URI goes both as the result's data and inside the
        // INTENT_URIS list.
        val photo = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 5)
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo).putParcelableArrayListExtra("INTENT_URIS", arrayListOf(photo)))
        val cropping = shadowOf(editor).nextStartedActivityForResult
        assertEquals(CropImageActivity::class.java.name, cropping.intent.component!!.className)

        val crop = Robolectric.buildActivity(CropImageActivity::class.java, cropping.intent).setup().get()
        // Clicks done on every pump until the activity finishes, since one click may come before
        // the crop is ready.
        pumpUntil { crop.findViewById<View>(R.id.done)!!.performClick(); crop.isFinishing }
        // The crop activity's own result code and intent are passed back, so the editor receives
        // exactly what CropImageActivity set.
        shadowOf(editor).receiveResult(cropping.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        // The avatar changes only after the upload and the profile update, so this waits for the
        // session user to differ from before.
        pumpUntil { UserSession.instance.user!!.avatarUuid != before }
        assertEquals(true, UserSession.instance.user!!.avatarUuid.startsWith("img-up-"))
    }
}
