/*
 * Drives the collection detail screens for collection c1 from end to end. That covers the detail
 * page and its board, playing an episode to its end screen and on to the next, and the chapter and
 * staff panels. It also covers sending danmaku with and without a role, liking, the share poster,
 * and the teen-mode variant. Tests wait on the visible texts gathered by AppDriver.texts and check
 * server state through StoryApi, SettingsApi and UserApi calls. Some tests log in while others
 * only give consent; the @After resets both, and teen mode is switched back off in a finally
 * block.
 */
package live.kuaidian.tv.ui.collectiondetail

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.AppDriver.texts
import live.kuaidian.tv.PhoneCodecs
import live.kuaidian.tv.PhoneKeyboard
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.MmkvStore
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.network.api.SettingsApi
import live.kuaidian.tv.network.api.StoryApi
import live.kuaidian.tv.network.api.UserApi
import live.kuaidian.tv.ui.base.FragmentContainerActivity
import live.kuaidian.tv.ui.greenmode.collectiondetail.GreenCollectionDetailActivity
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.end.GreenStoryPlayEndFragment
import live.kuaidian.tv.ui.home.HomeActivity
import live.kuaidian.tv.ui.profile.ProfileFragment
import live.kuaidian.tv.ui.share.CollectionPosterShareActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CollectionDetailActivityTest {

    @Before
    fun phone() = PhoneCodecs.install()

    /** The session and the store outlive one test: the tests after these start logged out, without consent. */
    @After
    fun leave() {
        UserSession.getInstance().clear()
        MmkvStore.remove("privacy_confirm_version")
    }

    /**
     * Builds the detail intent from CollectionDetailRepository's arguments, with an optional story
     * to open at, and returns the activity once it is set up and visible.
     */
    private fun open(collection: String, story: String? = null): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CollectionDetailActivity::class.java)
            .putExtras(CollectionDetailRepository.newArguments(collection, null, story, null))
        return Robolectric.buildActivity(CollectionDetailActivity::class.java, intent).setup().visible().get()
    }

    /** Taps the last shown view with this text (the one drawn on top), or its clickable parent. */
    private fun click(root: View, text: String) {
        // Walks the whole view tree in pre-order, so a parent comes before its children and later
        // siblings come after earlier ones.
        fun all(v: View): Sequence<View> = sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { all(g.getChildAt(it)) } } ?: emptySequence())
        // last throws if no shown TextView has this trimmed text, which fails the test at the tap.
        var v: View? = all(root).last { it.isShown && it is TextView && it.text.toString().trim() == text }
        // Climbs parents until one is clickable; with no clickable ancestor, v ends null and the
        // !! fails.
        while (v != null && !v.isClickable) v = v.parent as? View
        v!!.performClick()
    }

    /**
     * Fetches the story list through the story uuid and keeps the one entry with that uuid; single
     * fails if it is missing or repeated.
     */
    private fun story(uuid: String) = StoryApi.fetchStory(uuid).blockingGet().stories.single { it.uuid == uuid }

    @Test
    fun detailPagesThenEpisodeOnePlaysToItsEndScreenAndContinueLogsTheWatch() {
        AppDriver.login()
        val root = open("c1").window.decorView
        // 基地 carries the board's discussion count, which other tests' posts raise
        val board = Regex("基地 \\d+")
        // Waits for the play button, the archive tab, the update line, episode numbers 1 to 3, the
        // character name and the board with its count.
        pumpUntil { texts(root).containsAll(listOf("开始播放", "档案", "已更新3集；每周五更新", "1", "2", "3", "沈砚")) && texts(root).any(board::matches) }
        // The board's label is found by pattern because its count varies.
        click(root, texts(root).first(board::matches))
        pumpUntil { "沈砚验尸那段太细了！" in texts(root) }

        click(root, "开始播放")
        pumpUntil { "第1集 初见" in texts(root) }
        // ExoPlayer plays the placeholder to its end: the end screen with replay, continue and the brief comments
        pumpUntil { texts(root).containsAll(listOf("重播", "继续播放")) && texts(root).any { it in setOf("好看，追了！", "同感", "谢谢大家支持") } }
        // 重播 plays the episode again from its start, to the end screen again
        click(root, "重播")
        // While the replay runs, the end screen goes away and 00:10 shows; the next wait sees the
        // end screen come back.
        pumpUntil { "重播" !in texts(root) && "00:10" in texts(root) }
        pumpUntil { "重播" in texts(root) }
        click(root, "继续播放")
        pumpUntil { "第2集 验尸" in texts(root) }
        // leaving the ended episode logged it as watched to its end
        pumpUntil { StoryApi.fetchStory("c1s1").blockingGet().watchProgress == 10_000L }
    }

    @Test
    fun theChapterAndStaffPanelsCloseAndThePageCanBeLeft() {
        AppDriver.consented()
        val controller = Robolectric.buildActivity(CollectionDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(), CollectionDetailActivity::class.java)
            .putExtras(CollectionDetailRepository.newArguments("c1", null, null, null))).setup().visible()
        val root = controller.get().window.decorView
        pumpUntil { texts(root).containsAll(listOf("已更新3集；每周五更新", "共1人")) }
        val panel = root.findViewById<View>(R.id.child_fragment_container)!!
        // Both openers use the same panel container and close button; each pass opens one panel,
        // closes it and waits for the container to hide before the next.
        for (opener in listOf("已更新3集；每周五更新", "共1人")) {
            click(root, opener)
            pumpUntil { panel.findViewById<View>(R.id.close_view)?.isShown == true }
            panel.findViewById<View>(R.id.close_view)!!.performClick()
            pumpUntil { !panel.isShown }
        }
        // The author's name opens the author's profile.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        root.findViewById<View>(R.id.author_view)!!.performClick()
        val profile = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity!!
        assertEquals(ProfileFragment::class.java.name, profile.getStringExtra(FragmentContainerActivity.INTENT_EXTRAS_FRAGMENT_CLASS_NAME))
        assertEquals("u1", profile.getBundleExtra(FragmentContainerActivity.INTENT_EXTRAS_FRAGMENT_BUNDLE)!!.getString("bundle_uuid"))
        // Runs the activity through to destroy and idles the looper, so work posted on leaving
        // runs inside the test.
        controller.pause().stop().destroy()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    @Config(shadows = [PhoneKeyboard::class])
    fun sendDanmakuTwiceRefusingAnEmptyOneTheSecondAsARoleAndLikeUnlike() {
        AppDriver.login()
        val activity = open("c1", "c1s2")
        val root = activity.window.decorView
        pumpUntil { "第2集 验尸" in texts(root) && root.findViewById<View>(R.id.danmaku_send_view)!!.isShown }

        for (text in listOf("第一条", "第二条")) {
            root.findViewById<View>(R.id.danmaku_send_view)!!.performClick()
            pumpUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog().window!!.decorView
            val send = dialog.findViewById<View>(R.id.send_view)!!
            dialog.findViewById<EditText>(R.id.edit_text_view)!!.setText("  ")
            assertFalse(send.isEnabled) // blank text is refused
            dialog.findViewById<EditText>(R.id.edit_text_view)!!.setText(text)
            if (text == "第二条") { // the role button swaps the keyboard for the role grid
                dialog.findViewById<View>(R.id.open_role_panel_view)!!.performClick()
                pumpUntil { "沈砚" in texts(dialog) }
                click(dialog, "沈砚")
            }
            send.performClick()
            // Waits for the dialog to close before the next round, which opens a new one.
            pumpUntil { !ShadowDialog.getLatestDialog().isShowing }
        }
        // Reads back this episode's danmakus over a window from 0 to 1 shl 40 and maps each text
        // to its role uuid; associate keeps the last entry when a text repeats.
        val sent = StoryApi.fetchDanmakus("c1s2", 0, 1L shl 40).blockingGet().danmakus.associate { it.text to it.collectionRoleUuid }
        // The first was sent without a role, the second as r1, the role picked through 沈砚.
        assertEquals(null, sent["第一条"])
        assertEquals("r1", sent["第二条"])

        val before = story("c1s2").likeCount
        root.findViewById<View>(R.id.like_view)!!.performClick()
        // Each tap is checked on the server: wait for the like flag, then check the count moved by
        // one, then back again.
        pumpUntil { story("c1s2").isLiked }
        assertEquals(before + 1, story("c1s2").likeCount)
        root.findViewById<View>(R.id.like_view)!!.performClick()
        pumpUntil { !story("c1s2").isLiked }
        assertEquals(before, story("c1s2").likeCount)
    }

    @Test
    fun posterPageOpensFromTheShareSheetAfterConsent() {
        AppDriver.consented()
        val detail = open("c1")
        pumpUntil { "档案" in texts(detail.window.decorView) }
        detail.findViewById<View>(R.id.share_view)!!.performClick()
        pumpUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.share_poster_view)!!.performClick()
        // Reads the start request from the detail activity's shadow and opens the poster screen
        // with that same intent.
        val next = shadowOf(detail).nextStartedActivity
        assertEquals(CollectionPosterShareActivity::class.java.name, next.component!!.className)
        val poster = Robolectric.buildActivity(CollectionPosterShareActivity::class.java, next).setup().visible().get()
        pumpUntil { texts(poster.window.decorView).containsAll(listOf("长夜将明", "墨言主演")) }
    }

    @Test
    fun teenModeCollectionOpensAndPlays() {
        AppDriver.login()
        // Turns teen mode on with password 1234 on the server, then passes the user's freshly
        // fetched settings to registerPushNow.
        SettingsApi.updateGreenMode("1234").blockingGet()
        UserSession.getInstance().registerPushNow(UserApi.getUser().blockingGet().settingInfo)
        try {
            val home = Robolectric.buildActivity(HomeActivity::class.java).setup().visible().get()
            pumpUntil { "星河甜心" in texts(home.window.decorView) }
            click(home.window.decorView, "星河甜心")
            val next = shadowOf(home).nextStartedActivity
            assertEquals(GreenCollectionDetailActivity::class.java.name, next.component!!.className)
            val green = Robolectric.buildActivity(GreenCollectionDetailActivity::class.java, next).setup().visible().get()
            pumpUntil { "开始播放" in texts(green.window.decorView) }
            click(green.window.decorView, "开始播放")
            // Collects every fragment, nested ones included, because the end fragment may sit in a
            // child fragment manager.
            fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
            // the episode plays to its end screen
            pumpUntil { all(green.supportFragmentManager).any { it is GreenStoryPlayEndFragment && it.isResumed } }
        } finally { // the session outlives the test: teen mode off again for the tests after it
            SettingsApi.updateGreenMode("").blockingGet()
            UserSession.getInstance().registerPushNow(UserApi.getUser().blockingGet().settingInfo)
        }
    }
}
