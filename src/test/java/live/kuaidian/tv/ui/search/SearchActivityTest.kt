/*
 * Exercises SearchActivity in two ways. A blank keyword sent from the keyboard leaves done
 * disabled and creates no result fragment. A real keyword sent with done lists only the matching
 * collections. The second test opens the activity through SearchActivity.startActivity with a
 * keyword. It checks that SearchRecommendFragment's history keeps each keyword once, newest first.
 */
package live.kuaidian.tv.ui.search

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.AppDriver.texts
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.MmkvStore
import live.kuaidian.tv.ui.search.recommend.SearchRecommendFragment
import live.kuaidian.tv.ui.search.result.searchlist.collection.SearchCollectionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SearchActivityTest {

    @Test
    fun blankKeywordIsNotSearchedAndResultsAreListed() {
        // Writes the privacy-confirm version straight into MmkvStore, as the photo test does.
        MmkvStore.setInt("privacy_confirm_version", 106)
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().visible().get()
        val input = activity.findViewById<EditText>(R.id.search_text_view)!!
        // A SearchCollectionFragment counts only while it is added and not detached.
        fun results() = activity.supportFragmentManager.fragments.filterIsInstance<SearchCollectionFragment>()
            .singleOrNull()?.takeIf { it.isAdded && !it.isDetached }?.view

        input.setText("   ")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // One idle runs what the editor action posted; a blank keyword should start no load, so no
        // longer wait is needed.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.findViewById<View>(R.id.done)!!.isEnabled)
        // Whitespace-only input must not create or attach the result fragment.
        assertTrue(results() == null)

        input.setText("长夜")
        activity.findViewById<View>(R.id.done)!!.performClick()
        pumpUntil { results()?.let { texts(it).containsAll(listOf("长夜将明", "长夜将明·番外")) } == true }
        // A collection that does not match the keyword must not be listed.
        assertFalse(texts(results()!!).contains("星河甜心"))
    }

    @Test
    fun searchedKeywordsAreKeptOnceNewestFirst() {
        MmkvStore.setInt("privacy_confirm_version", 106)
        // Opened with a keyword, as cruciotv://search?q=长夜 opens it.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        SearchActivity.startActivity(from, "长夜")
        val activity = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(from).nextStartedActivity).setup().visible().get()
        fun history() = activity.supportFragmentManager.fragments.filterIsInstance<SearchRecommendFragment>().single()
            .requireView().findViewById<View>(R.id.recycler_view)!!
        // The keyword passed to startActivity is itself recorded, so the history starts with
        // exactly that one entry.
        pumpUntil { texts(history()) == listOf("长夜") }

        val input = activity.findViewById<EditText>(R.id.search_text_view)!!
        fun search(keyword: String) {
            input.setText(keyword)
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            // Each search waits until its keyword heads the history list.
            pumpUntil { texts(history()).firstOrNull() == keyword }
        }
        search("甜")
        assertEquals(listOf("甜", "长夜"), texts(history()))
        search("长夜")
        // Searching a keyword already in the list moves it to the front without a duplicate: [甜,
        // 长夜] becomes [长夜, 甜].
        assertEquals(listOf("长夜", "甜"), texts(history()))
    }
}
