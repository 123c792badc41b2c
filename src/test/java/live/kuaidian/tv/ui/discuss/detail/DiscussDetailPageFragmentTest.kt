/*
 * Opens discussion d1 in FragmentContainerActivity with DiscussDetailPageFragment and its
 * arguments in the intent. The first test creates its own comment through CommentApi, then likes
 * and unlikes it. It compares the long-press sheets of its own comment and another user's, deletes
 * its own, and confirms each request in the server log. The second test follows a cruciotv
 * discussion link through DeepLinkRouter and opens the more menu. The helpers find list rows by
 * leading text (row), open and read a long-press sheet (sheet), and click through a clickable
 * ancestor (tap).
 */
package live.kuaidian.tv.ui.discuss.detail

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.AppDriver.texts
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.DeepLinkRouter
import live.kuaidian.tv.connectivity.MmkvStore
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.network.api.CommentApi
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.base.FragmentContainerActivity
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A discussion's comments (like/unlike, delete own, report others') and its own menu. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DiscussDetailPageFragmentTest {

    @After
    fun logOut() = UserSession.getInstance().clear()

    /** Discussion d1's page, as its deep link opens it. */
    private fun open(): FragmentContainerActivity {
        // The fragment class name and its bundle travel in the extras that
        // FragmentContainerActivity reads, together with BaseActivity.createExtras(1).
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity::class.java)
            .putExtras(BaseActivity.createExtras(1))
            .putExtra("INTENT_EXTRAS_FRAGMENT_CLASS_NAME", DiscussDetailPageFragment::class.java.name)
            .putExtra("INTENT_EXTRAS_FRAGMENT_BUNDLE", DiscussDetailPage.createArguments("d1", null, true, null))
        return Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().visible().get()
    }

    /**
     * Only the RecyclerView's attached children are searched, so a row off screen gives null.
     * startsWith lets 我的评论 match a text with the nanoTime suffix.
     */
    private fun FragmentContainerActivity.row(text: String): View? =
        findViewById<RecyclerView>(R.id.recycler_view)?.let { list -> (0 until list.childCount).map(list::getChildAt).firstOrNull { texts(it).any { t -> t.startsWith(text) } } }

    /** The long-press sheet's items; [pick] is tapped. */
    private fun sheet(row: View, pick: String? = null): List<String> {
        // getLatestDialog keeps returning the old sheet until a new one shows. Dismissing it first
        // makes the isShowing check below wait for this long-press's sheet.
        ShadowDialog.getLatestDialog()?.dismiss()
        row.performLongClick()
        // Waits until the newest dialog is showing and holds some text, so the sheet is built
        // before its root is read.
        pumpUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && texts(it.window!!.decorView).isNotEmpty() } == true }
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        // The item is matched by its exact text. The items are then read from the same root, after
        // the tap.
        pick?.let { item -> tap(all(root).first { it is TextView && it.text == item }) }
        return texts(root)
    }

    private fun tap(view: View) {
        var v: View? = view
        while (v != null && !v.isClickable) v = v.parent as? View
        (v ?: view).performClick()
    }

    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun aUserLikesAndUnlikesHisCommentThenDeletesItAndMayOnlyReportOthers() {
        AppDriver.login()
        // The comment is created before the page opens. The System.nanoTime suffix makes each
        // run's text new, and blockingGet waits for the answer whose newCommentUuid is then looked
        // for in the log.
        val mine = CommentApi.createComment("d1", "我的评论" + System.nanoTime(), null, null).blockingGet().newCommentUuid
        val log = File("stubs/server/run/server.log")
        val page = open()
        pumpUntil { page.row("细节控狂喜") != null && page.row("我的评论") != null }

        page.row("我的评论")!!.findViewById<View>(R.id.like_layout)!!.performClick()
        pumpUntil { page.row("我的评论")!!.findViewById<TextView>(R.id.like_count_view)!!.isActivated }
        page.row("我的评论")!!.findViewById<View>(R.id.like_layout)!!.performClick()
        pumpUntil { !page.row("我的评论")!!.findViewById<TextView>(R.id.like_count_view)!!.isActivated }
        // readText rereads the whole log each time, so the check passes if the request line
        // appears anywhere in it.
        assertTrue(log.readText().contains("DELETE /v1/user/liked_c_discussion_comments/$mine"))

        val others = sheet(page.row("细节控狂喜")!!)
        // Another user's comment must offer 举报 but not 删除. The items' toString is the failure
        // message.
        assertTrue(others.toString(), "举报" in others && "删除" !in others)
        assertFalse(sheet(page.row("我的评论")!!, pick = "删除").contains("举报"))
        // A deleted row leaves the attached children, so row returns null.
        pumpUntil { page.row("我的评论") == null }
        assertTrue(log.readText().contains("DELETE /v1/collections/discussions/comments/$mine"))
    }

    @Test
    fun moreMenuIsReachableWithoutScrolling() {
        // The stored privacy_confirm_version is set before any activity starts; this test does not
        // log in.
        MmkvStore.setInt("privacy_confirm_version", 106)
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        DeepLinkRouter.handle(from, Uri.parse("cruciotv://collection_discussion_detail/d1"))
        val intent = shadowOf(from).nextStartedActivity
        // The class to launch is read from the intent DeepLinkRouter started, so the test follows
        // whichever screen the router chooses.
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().visible().get()

        // d1 has two comments: the page doesn't scroll. Its sheet offers copy, and report (or delete to its author).
        pumpUntil { activity.findViewById<View>(R.id.more)?.isShown == true }
        activity.findViewById<View>(R.id.more)!!.performClick()
        // Gathers the texts of every dialog still showing, so the check works whichever dialog
        // holds the menu.
        fun sheet() = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { texts(it.window!!.decorView) }
        pumpUntil { sheet().contains("复制") }
        assertTrue(sheet().contains("举报") || sheet().contains("删除"))
    }
}
