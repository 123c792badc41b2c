/*
 * Drives PageLoader through an Items adapter and the default Footer. The callback only records the
 * cursors it is asked for, so each test plays the server by calling submitResult or showError
 * itself. The tests check the order of requests, the footer's load state, the placeholder codes
 * sent to the status listener, and whether a page is appended or replaces the list. JUnit builds
 * every field anew for each test, and registering the listener in init records the opening LOADING
 * code 1 first.
 */
package li.etc.paging.pageloader3

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import li.etc.paging.async.PageResult
import li.etc.paging.pageloader3.adapter.LoadStateAdapter
import li.etc.paging.pageloader3.adapter.PageAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PageLoaderTest {

    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    private class Footer : LoadStateAdapter<Holder>() {
        override fun getLoadStateViewType(loadState: LoadState) = 1
        override fun createLoadStateViewHolder(parent: ViewGroup, loadState: LoadState) = Holder(TextView(parent.context))
        override fun bindLoadStateViewHolder(holder: Holder, loadState: LoadState) {}
    }

    private class Items : PageAdapter<String, Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context))
        override fun onBindViewHolder(holder: Holder, position: Int) {
            (holder.itemView as TextView).text = items[position]
        }
    }

    /**
     * createAdapter falls back to this lazy footer when passed null, and the footer field reads
     * the same instance, so retry and load-state checks reach the footer that is actually wired
     * in.
     */
    private class Loader : PageLoader<String>() {
        override var defaultFooterAdapterDelegate: Lazy<LoadStateAdapter<out RecyclerView.ViewHolder>> = lazy { Footer() }
    }

    /**
     * Each loadPage call appends its cursor, with null for the first page. No data comes back, so
     * a load stays under way until the test submits a result or an error.
     */
    private val cursors = mutableListOf<String?>()
    private val callback = object : PageLoadCallback {
        override fun loadPage(cursor: String?) {
            cursors += cursor
        }
    }
    private val statuses = mutableListOf<Triple<Int, Boolean, String?>>()
    private val loader = Loader()
    private val items = Items()
    private val concat = loader.createAdapter(items, null)
    private val footer = loader.defaultFooterAdapterDelegate.value

    init {
        loader.setStatusListener { status, owner, errorMsg -> statuses += Triple(status, owner, errorMsg) }
    }

    private fun page(vararg data: String, cursor: String?, hasMore: Boolean) = PageResult(data.toList(), cursor, hasMore)

    @Test
    fun pagesFollowTheCursorUntilHasMoreIsFalse() {
        loader.load(callback)
        assertEquals(listOf<String?>(null), cursors)
        assertTrue(loader.isLoading())
        assertEquals(PageDataStatus.LOADING, loader.dataStatus)

        // The first page replaces the empty list, so the listener gets code 5 with owner false.
        // Because hasMore is true, the footer keeps its loading row.
        loader.submitResult(page("a", "b", cursor = "c1", hasMore = true))
        assertEquals(listOf("a", "b"), items.items)
        assertEquals(LoadState.LoadingState, footer.loadState)
        assertEquals(Triple(5, false, null), statuses.last())

        // Laying the short list out brings its end on screen, which asks for the next page.
        RecyclerView(RuntimeEnvironment.getApplication()).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = concat
            measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            layout(0, 0, 400, 800)
        }
        assertEquals(listOf(null, "c1"), cursors)
        assertFalse(loader.isRest())

        loader.loadMore(callback) // still loading: no second request
        // The c1 request set rest to false, so this page is appended. hasMore false turns the
        // footer to NotLoading and makes later loadMore calls ask for nothing.
        loader.submitResult(page("c", cursor = "c2", hasMore = false))
        assertEquals(listOf("a", "b", "c"), items.items)
        assertEquals(LoadState.NotLoading, footer.loadState)
        assertFalse(loader.hasMore)

        loader.loadMore(callback)
        assertEquals(listOf(null, "c1"), cursors)
    }

    @Test
    fun errorsGoToThePlaceholderOrTheFooterAndRetryAsksAgain() {
        loader.load(callback)
        // The first page fails on an empty list, so the placeholder gets code 2 without owner.
        // Nothing is loading afterwards, so refresh asks for the null cursor again.
        loader.showError("offline")
        assertEquals(PageDataStatus.ERROR_EMPTY, loader.dataStatus)
        assertEquals(Triple(2, false, "offline"), statuses.last())

        loader.refresh()
        loader.submitResult(page("a", cursor = "c1", hasMore = true))
        loader.loadMore(callback)
        // A failed next page keeps the list: the footer shows ErrorState, the listener gets code 3
        // with owner true, and end-of-list loads stop until retry.
        loader.showError("timeout")
        assertEquals(LoadState.ErrorState, footer.loadState)
        assertEquals(Triple(3, true, "timeout"), statuses.last())
        assertEquals(listOf(null, null, "c1"), cursors)

        // Retry goes through loadNext and asks again with c1, the cursor of the last page applied.
        footer.retryClickListener!!.invoke()
        assertEquals(listOf(null, null, "c1", "c1"), cursors)
        assertEquals(LoadState.LoadingState, footer.loadState)
    }

    @Test
    fun refreshStartsOverAndReplacesTheList() {
        loader.load(callback)
        loader.submitResult(page("a", cursor = "c1", hasMore = true))
        loader.loadMore(callback)
        loader.submitResult(page("b", cursor = "c2", hasMore = true))

        // Nothing is loading, so refresh asks for the null cursor at once. The empty answer then
        // replaces both pages and reports code 4.
        loader.refresh()
        assertEquals(listOf(null, "c1", null), cursors)
        assertTrue(loader.isRest())
        loader.submitResult(page(cursor = null, hasMore = false))

        assertTrue(items.items.isEmpty())
        assertEquals(PageDataStatus.SUCCESS_EMPTY, loader.dataStatus)
        assertEquals(Triple(4, false, null), statuses.last())
    }

    @Test
    fun aRefreshWhileANextPageLoadsAsksForTheFirstPageWhenThatLoadEnds() {
        loader.load(callback)
        loader.submitResult(page("a", cursor = "c1", hasMore = true))
        loader.loadMore(callback)
        // The c1 request is still under way, so refresh only sets refreshPending and sends
        // nothing.
        loader.refresh()
        assertEquals(listOf(null, "c1"), cursors)

        // b is still appended as a next page. loadCompleted then sends the pending first-page
        // request, and its answer x replaces a and b.
        loader.submitResult(page("b", cursor = "c2", hasMore = true))
        loader.loadCompleted()
        assertEquals(listOf(null, "c1", null), cursors)
        loader.submitResult(page("x", cursor = "d1", hasMore = true))
        assertEquals(listOf("x"), items.items)
    }
}
