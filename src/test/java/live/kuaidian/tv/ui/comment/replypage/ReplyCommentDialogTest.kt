/*
 * Checks that a comment can be liked from its reply page. It logs in, starts the comment top page
 * for story c1s1 through StoryCommentTopPageFragment.start and replays the recorded intent into a
 * FragmentContainerActivity. Clicking the reply 小鹿: 同感 opens ReplyCommentDialog. Inside the
 * dialog's window the test finds the row of the main comment 好看，追了！, clicks its like_layout and
 * waits for like_count_view to become activated.
 */
package live.kuaidian.tv.ui.comment.replypage

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.AppDriver.withText
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.ui.base.FragmentContainerActivity
import live.kuaidian.tv.ui.comment.toppage.StoryCommentTopPageFragment
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A comment's reply page: its main comment is liked there. */
@RunWith(RobolectricTestRunner::class)
class ReplyCommentDialogTest {

    /**
     * Clears the session after every test, so the login does not carry over into later tests.
     */
    @After
    fun logOut() = UserSession.getInstance().clear()

    @Test
    fun theMainCommentIsLikedOnTheReplyPage() {
        AppDriver.login()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        StoryCommentTopPageFragment.start(host, "c1s1", null, false)
        val page: FragmentActivity = Robolectric.buildActivity(FragmentContainerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        pumpUntil { page.window.decorView.withText("小鹿: 同感") != null }
        var reply = page.window.decorView.withText("小鹿: 同感")
        // The reply's text view is not clickable itself, so the click goes to its nearest
        // clickable ancestor.
        while (reply != null && !reply.isClickable) reply = reply.parent as? View
        reply!!.performClick()

        pumpUntil { page.supportFragmentManager.fragments.any { it is ReplyCommentDialog } }
        // single requires exactly one ReplyCommentDialog. Its dialog's own decor view is searched,
        // since the dialog draws in a window apart from the activity's.
        val dialog = page.supportFragmentManager.fragments.filterIsInstance<ReplyCommentDialog>().single().requireDialog().window!!.decorView
        fun mainRow(): View? {
            var row = dialog.withText("好看，追了！")
            // Climbs from the text to the first ancestor that contains a like_layout, so the like
            // control found belongs to the main comment's row and not to another row.
            while (row != null && row.findViewById<View>(R.id.like_layout) == null) row = row.parent as? View
            return row
        }
        pumpUntil { mainRow() != null }
        mainRow()!!.findViewById<View>(R.id.like_layout)!!.performClick()
        // mainRow is looked up again on every poll, so a row that was rebound after the like is
        // found afresh.
        pumpUntil { mainRow()!!.findViewById<TextView>(R.id.like_count_view)!!.isActivated }
    }
}
