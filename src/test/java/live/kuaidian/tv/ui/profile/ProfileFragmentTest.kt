/*
 * Opens another user's profile and checks it against the data the app loads. A profile deep link
 * through SchemeActivity must show the name, details and published collections. A ProfileFragment
 * opened by uuid must open, from its following count and its role-follow count, list screens with
 * the expected names. Each newly started screen is taken with AppDriver.next, and pumpUntil waits
 * for the texts.
 */
package live.kuaidian.tv.ui.profile

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.os.bundleOf
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.AppDriver.texts
import live.kuaidian.tv.R
import live.kuaidian.tv.ui.global.SchemeActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Another user's profile and its followings and followed-roles lists. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ProfileFragmentTest {

    @Test
    fun aProfileLinkShowsTheUserAndTheirPublishedCollections() {
        AppDriver.consented()
        // SchemeActivity is only set up; the profile screen it starts is picked up on the next
        // line.
        Robolectric.buildActivity(SchemeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("cruciotv://profile/u1"))).setup()
        val profile = AppDriver.next()
        pumpUntil { texts(profile.window.decorView).containsAll(listOf("墨言", "写故事的人", "北京", "长夜将明", "长夜将明·番外")) }
    }

    @Test
    fun theFollowingCountListsTheUsersFollowings() {
        AppDriver.consented()
        // bundle_uuid picks the user whose profile is built: u4 here, u3 in the next test.
        val profile = AppDriver.openFragment(ProfileFragment::class.java, bundleOf("bundle_uuid" to "u4")).get()
        // The count is clicked only once it is shown and a followed user's name has loaded, so the
        // list opens from loaded data.
        pumpUntil { profile.findViewById<View>(R.id.following_count_view)!!.isShown && "阿北" in texts(profile.window.decorView) }
        profile.findViewById<View>(R.id.following_count_view)!!.performClick()
        val list = AppDriver.next()
        pumpUntil { texts(list.window.decorView).containsAll(listOf("关注", "墨言", "小鹿")) }
    }

    @Test
    fun theRoleCountListsTheFollowedRoles() {
        AppDriver.consented()
        val profile = AppDriver.openFragment(ProfileFragment::class.java, bundleOf("bundle_uuid" to "u3")).get()
        pumpUntil { "小鹿" in texts(profile.window.decorView) }
        // The role count is clicked after a loaded name appears, and the list that opens must show
        // the followed role's name.
        profile.findViewById<View>(R.id.role_follow_count_view)!!.performClick()
        val list = AppDriver.next()
        pumpUntil { "沈砚" in texts(list.window.decorView) }
    }
}
