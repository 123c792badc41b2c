/*
 * Opens the story comment page for c1s1 as a logged-in user with PhoneGallery installed, then
 * attaches photos in CommentInputDialog by answering its picker requests with MediaStore URIs. One
 * test picks twice, checks the list grows to three and sends, then waits until the posted row's
 * multi_image_view has laid out three images. The other opens the dialog as a reply and attaches
 * one photo. It expects a second pick to be refused with a toast, then waits for the reply text
 * next to 查看图片. Native graphics mode lets image views get real widths.
 */
package live.kuaidian.tv.ui.commentinput

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.AppDriver.withText
import live.kuaidian.tv.AppDriver.texts
import live.kuaidian.tv.PhoneGallery
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.ui.base.FragmentContainerActivity
import live.kuaidian.tv.ui.comment.toppage.StoryCommentTopPageFragment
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
class CommentInputDialogTest {

    @After
    fun logOut() = UserSession.getInstance().clear()

    /**
     * Must run first in each test. It logs in, installs the gallery and returns only after 好看，追了！
     * is shown, so the comment list is ready to use.
     */
    private fun openComments(): FragmentActivity {
        AppDriver.login()
        PhoneGallery.install()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        StoryCommentTopPageFragment.start(host, "c1s1", null, false)
        val page: FragmentActivity = Robolectric.buildActivity(FragmentContainerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        pumpUntil { page.window.decorView.withText("好看，追了！") != null }
        return page
    }

    /**
     * Builds a MediaStore image URI from an id; for example, 2 gives the external images URI with
     * /2 appended.
     */
    private fun photo(id: Long) = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)

    @Test
    fun aCommentIsPostedWithThePhotosOfTwoPicksThatItsRowShows() {
        val page = openComments()
        page.findViewById<View>(R.id.pick_photo_view)!!.performClick()
        pumpUntil { page.supportFragmentManager.fragments.any { it is CommentInputDialog } }
        val dialog = page.supportFragmentManager.fragments.filterIsInstance<CommentInputDialog>().single().requireDialog()
        // Several activities may have been started for a result. generateSequence consumes them in
        // order until one whose class name ends with PickerActivity.
        val pick = generateSequence { shadowOf(page).nextStartedActivityForResult }.first { it.intent.component!!.className.endsWith("PickerActivity") }
        // The picker's answer arrives as RESULT_OK, with the URIs in the INTENT_URIS extra.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("INTENT_URIS", arrayListOf(photo(1), photo(2))))
        // A second pick adds to the photos already attached.
        dialog.findViewById<View>(R.id.pick_photo_view)!!.performClick()
        // Taken directly, so the click above must have started the picker as the very next
        // request.
        val more = shadowOf(page).nextStartedActivityForResult
        shadowOf(page).receiveResult(more.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("INTENT_URIS", arrayListOf(photo(3))))
        // Two photos plus one gives three items, which shows that the second pick adds to the
        // first instead of replacing it.
        pumpUntil { dialog.findViewById<RecyclerView>(R.id.recycler_view)!!.adapter!!.itemCount == 3 }
        dialog.findViewById<EditText>(R.id.edit_text_view)!!.setText("三张图的评论")
        dialog.findViewById<View>(R.id.story_comment_send_view)!!.performClick()

        pumpUntil {
            // The row is the text view's direct parent. Only SimpleDraweeView children with a
            // laid-out width count, so the wait ends once all three images are sized.
            val row = page.window.decorView.withText("三张图的评论")?.parent as? ViewGroup
            row?.findViewById<ViewGroup>(R.id.multi_image_view)?.let { (0 until it.childCount).count { i -> it.getChildAt(i) is SimpleDraweeView && it.getChildAt(i).width > 0 } } == 3
        }
    }

    @Test
    fun aReplyIsPostedWithOneGalleryPhotoAndASecondIsRefused() {
        val page = openComments()
        var comment = page.window.decorView.withText("好看，追了！")
        // Clicking the comment, through its nearest clickable ancestor, opens the input dialog as
        // a reply to it.
        while (comment != null && !comment.isClickable) comment = comment.parent as? View
        comment!!.performClick()
        pumpUntil { page.supportFragmentManager.fragments.any { it is CommentInputDialog } }
        val dialog = page.supportFragmentManager.fragments.filterIsInstance<CommentInputDialog>().single().requireDialog()

        dialog.findViewById<View>(R.id.pick_photo_view)!!.performClick()
        val pick = shadowOf(page).nextStartedActivityForResult
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("INTENT_URIS", arrayListOf(photo(4))))
        dialog.findViewById<View>(R.id.pick_photo_view)!!.performClick()
        // With one photo attached, the second click must only show the 图片数量已达上限 toast, and the
        // list must keep its single item.
        assertEquals("图片数量已达上限", ShadowToast.getTextOfLatestToast())
        assertEquals(1, dialog.findViewById<RecyclerView>(R.id.recycler_view)!!.adapter!!.itemCount)

        dialog.findViewById<EditText>(R.id.edit_text_view)!!.setText("带一张图的回复")
        dialog.findViewById<View>(R.id.story_comment_send_view)!!.performClick()
        // Passes when a single text holds both the reply and 查看图片.
        pumpUntil { texts(page.window.decorView).any { it.contains("带一张图的回复") && it.contains("查看图片") } }
    }
}
