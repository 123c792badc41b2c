/*
 * Drives the collection detail screen the way a user does. It launches CollectionDetailActivity
 * through its own startActivity from a plain activity, taps the 基地 text before the collection has
 * loaded, then switches from the 全部 tab to 作者. After each step it polls the view tree with
 * pumpUntil until the writer-only list replaces the full one. The private helpers share the work:
 * all flattens the view tree, and tap clicks a matching shown text through its nearest clickable
 * ancestor.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.discuss

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import live.kuaidian.tv.AppDriver
import live.kuaidian.tv.AppDriver.pumpUntil
import live.kuaidian.tv.AppDriver.texts
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailActivity
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A collection's discussion board (基地), tab by tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CollectionDetailDiscussFragmentTest {

    /**
     * Returns the view and then every descendant in pre-order, each parent before its children; a
     * view that is not a ViewGroup yields a one-element list.
     */
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    /** A finger on the shown text (or its clickable parent). */
    private fun tap(root: View, text: (String) -> Boolean) {
        // first throws NoSuchElementException when no shown TextView matches, so a tap on missing
        // text fails at once instead of waiting.
        var v: View? = all(root).first { it is TextView && it.isShown && text(it.text.toString()) }
        // Text views are often not clickable themselves, so the walk climbs parents until one is;
        // if none is, v ends null and the !! below throws.
        while (v != null && !v.isClickable) v = v.parent as? View
        v!!.performClick()
    }

    @Test
    fun theAuthorTabShowsOnlyTheWritersDiscussions() {
        AppDriver.consented()
        // Opened as the app opens it (CollectionDetailActivity.startActivity from a screen).
        val from = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        CollectionDetailActivity.startActivity(from, "c1")
        // The intent that CollectionDetailActivity.startActivity recorded on the plain activity is
        // replayed into a real CollectionDetailActivity, so its extras, with c1, are exactly the
        // ones the app builds.
        val detail = Robolectric.buildActivity(CollectionDetailActivity::class.java, shadowOf(from).nextStartedActivity).setup().visible().get()
        fun board() = detail.window.decorView

        // A quick finger: the board is opened before the collection and its tabs have arrived.
        tap(detail.window.decorView) { it.startsWith("基地") }
        // (other tests' new discussions may push the writer's one below the screen here)
        pumpUntil { texts(board()).containsAll(listOf("全部", "作者", "沈砚验尸那段太细了！")) }
        tap(board()) { it == "作者" }
        // Passes only once the list has rebuilt: the other user's comment is gone and the writer's
        // post is shown.
        pumpUntil { board().let { !texts(it).contains("沈砚验尸那段太细了！") && texts(it).contains("作者：第四集下周五上线。") } }
        // No view anywhere may still show the other user's name after the switch to 作者.
        assertFalse(texts(board()).contains("小鹿"))
    }
}
