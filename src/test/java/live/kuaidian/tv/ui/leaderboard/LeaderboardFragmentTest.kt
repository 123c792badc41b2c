/*
 * Starts the leaderboard screen for lb1 through LeaderboardFragment.start, then replays the
 * recorded intent into the activity class it names. Once name_view shows 长夜将明, it checks that
 * play_story_view has a height and that its bottom edge lies inside the 360dp by 640dp window.
 */
package live.kuaidian.tv.ui.leaderboard

import android.app.Activity
import android.view.View
import android.widget.TextView
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.MmkvStore
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LeaderboardFragmentTest {

    @Test
    fun snappedCollectionAndPlayButtonShowBelowTheCovers() {
        MmkvStore.setInt("privacy_confirm_version", 106)
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        LeaderboardFragment.start(from, "lb1")
        val intent = shadowOf(from).nextStartedActivity
        // Class.forName on the intent's component lets the test follow whichever host activity the
        // start method chose.
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().visible().get()
        pumpUntil { activity.findViewById<TextView>(R.id.name_view)?.text.toString() == "长夜将明" }

        // The covers' row leaves room for the snapped collection's texts and its button.
        val play = activity.findViewById<View>(R.id.play_story_view)!!
        // getLocationInWindow fills x then y, so at[1] is the button's top.
        val at = IntArray(2).also(play::getLocationInWindow)
        // At xhdpi the window is 1280 px tall. For example, a 96 px button with its top at 1100
        // ends at 1196 and passes; with its top at 1200 it would end at 1296 and fail.
        assertTrue(play.height > 0 && at[1] + play.height <= activity.window.decorView.height)
    }
}
