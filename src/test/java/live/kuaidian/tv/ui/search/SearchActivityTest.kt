package live.kuaidian.tv.ui.search

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.AppDriver.texts
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.MmkvStore
import live.kuaidian.tv.ui.search.result.searchlist.collection.SearchCollectionFragment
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
        MmkvStore.setInt("privacy_confirm_version", 106)
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().visible().get()
        val input = activity.findViewById<EditText>(R.id.search_text_view)!!
        fun results() = activity.supportFragmentManager.fragments.filterIsInstance<SearchCollectionFragment>()
            .singleOrNull()?.takeIf { it.isAdded && !it.isDetached }?.view

        input.setText("   ")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.findViewById<View>(R.id.done)!!.isEnabled)
        assertTrue(results() == null)

        input.setText("长夜")
        activity.findViewById<View>(R.id.done)!!.performClick()
        pumpUntil { results()?.let { texts(it).containsAll(listOf("长夜将明", "长夜将明·番外")) } == true }
        assertFalse(texts(results()!!).contains("星河甜心"))
    }
}
