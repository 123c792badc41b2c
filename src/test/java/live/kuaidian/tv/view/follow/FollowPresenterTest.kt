/*
 * The test opens ProfileFragment for uuid u1 inside FragmentContainerActivity as a logged-in user.
 * It taps the FollowButton twice and checks the label goes from "关注" to "已关注" and back. That shows
 * the button stays in place after following, so the follow can be undone.
 */
package live.kuaidian.tv.view.follow

import androidx.core.os.bundleOf
import android.content.Intent
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.base.FragmentContainerActivity
import live.kuaidian.tv.ui.profile.ProfileFragment
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class FollowPresenterTest {

    @After
    fun logOut() = UserSession.getInstance().clear()

    @Test
    fun followingFromAProfileKeepsTheButtonSoItCanBeUndone() {
        AppDriver.login()
        // The host reads the fragment's class name and argument bundle from these extras, and
        // bundle_uuid picks the profile.
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity::class.java)
            .putExtras(BaseActivity.createExtras(1))
            .putExtra("INTENT_EXTRAS_FRAGMENT_CLASS_NAME", ProfileFragment::class.java.name)
            .putExtra("INTENT_EXTRAS_FRAGMENT_BUNDLE", bundleOf("bundle_uuid" to "u1"))
        val activity = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().visible().get()
        // The button is looked up on every call rather than held, so a replaced view is never
        // checked stale.
        fun button() = activity.findViewById<FollowButton>(R.id.follow_button)!!

        // Each wait also requires the button to be shown, so a hidden button with the right text
        // doesn't pass.
        pumpUntil { button().isShown && button().text == "关注" }
        button().performClick()
        pumpUntil { button().isShown && button().text == "已关注" }
        button().performClick()
        pumpUntil { button().isShown && button().text == "关注" }
    }
}
