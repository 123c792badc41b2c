package live.kuaidian.tv.ui.discuss.detail

import android.app.Activity
import android.net.Uri
import android.view.View
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.AppDriver.texts
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.DeepLinkRouter
import live.kuaidian.tv.connectivity.MmkvStore
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DiscussDetailPageFragmentTest {

    @Test
    fun moreMenuIsReachableWithoutScrolling() {
        MmkvStore.setInt("privacy_confirm_version", 106)
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        DeepLinkRouter.handle(from, Uri.parse("cruciotv://collection_discussion_detail/d1"))
        val intent = shadowOf(from).nextStartedActivity
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().visible().get()

        // d1 has two comments: the page doesn't scroll. Its sheet offers copy, and report (or delete to its author).
        pumpUntil { activity.findViewById<View>(R.id.more)?.isShown == true }
        activity.findViewById<View>(R.id.more)!!.performClick()
        fun sheet() = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { texts(it.window!!.decorView) }
        pumpUntil { sheet().contains("复制") }
        assertTrue(sheet().contains("举报") || sheet().contains("删除"))
    }
}
