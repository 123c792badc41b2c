package li.etc.paging.pageloader3

import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import li.etc.paging.async.PageResult
import li.etc.paging.pageloader3.adapter.LoadStateAdapter
import li.etc.paging.pageloader3.adapter.PageAdapter2

/**
 * Cursor paging: asks the [PageLoadCallback] for the first page (null cursor) and then for the page
 * after the last cursor whenever the list end comes on screen, while the last page said hasMore.
 * Pages go into the [PageAdapter2], the next-page state into the footer [LoadStateAdapter], and the
 * list's [PageDataStatus] to the status listener (a PlaceholderLayout).
 */
abstract class PageLoader<T> {

    /**
     * Footer used by [createAdapter] when none is passed.
     */
    abstract var defaultFooterAdapterDelegate: Lazy<LoadStateAdapter<out RecyclerView.ViewHolder>>

    /**
     * The code the status listener receives for a status (PlaceholderLayout: 1 loading, 2 error,
     * 3 error message only, 4 empty, 5 content).
     */
    open fun getFooterViewType(dataStatus: PageDataStatus): Int = when (dataStatus) {
        PageDataStatus.LOADING -> 1
        PageDataStatus.ERROR_EMPTY -> 2
        PageDataStatus.ERROR_DATA -> 3
        PageDataStatus.SUCCESS_EMPTY -> 4
        PageDataStatus.SUCCESS_DATA -> 5
    }

    var dataStatus: PageDataStatus = PageDataStatus.LOADING
        private set

    var hasMore: Boolean = true
        private set

    private var callback: PageLoadCallback? = null
    private var adapter: PageAdapter2<T, *>? = null
    private var statusListener: ((status: Int, owner: Boolean, errorMsg: String?) -> Unit)? = null

    // Cursor of the last page applied; the next page is asked for with it.
    private var cursor: String? = null
    private var loading = false
    // The request under way (or the last one) asked for the first page.
    private var rest = true
    // The last next-page request failed: only a retry asks again.
    private var failed = false
    // A refresh asked for while a next page was under way: sent when that load has ended, so the
    // page's result is not taken for the first page.
    private var refreshPending = false

    /**
     * The adapter followed by its footer; a null footer takes [defaultFooterAdapterDelegate].
     */
    fun createAdapter(adapter: PageAdapter2<T, *>, footer: LoadStateAdapter<out RecyclerView.ViewHolder>?): ConcatAdapter {
        val footerAdapter = footer ?: defaultFooterAdapterDelegate.value
        footerAdapter.retryClickListener = { loadNext() }
        adapter.attachLoadStateAdapter(footerAdapter)
        adapter.endReachedListener = { if (!failed) loadNext() }
        this.adapter = adapter
        return ConcatAdapter(adapter.concatAdapterConfig, adapter, footerAdapter)
    }

    /**
     * The listener gets the [getFooterViewType] code, whether the loader's own footer shows the
     * state (a failed next page), and the error message. It is called at once with the current
     * status.
     */
    fun setStatusListener(listener: (status: Int, owner: Boolean, errorMsg: String?) -> Unit) {
        statusListener = listener
        listener(getFooterViewType(dataStatus), false, null)
    }

    /**
     * Loads the first page through [callback].
     */
    fun load(callback: PageLoadCallback) {
        this.callback = callback
        request(null)
    }

    /**
     * Loads the page after the last cursor through [callback] (the first page if none came yet),
     * unless a load is under way or the last page had no more.
     */
    fun loadMore(callback: PageLoadCallback) {
        this.callback = callback
        loadNext()
    }

    /**
     * Loads the first page again; its result replaces the list. While a next page is under way,
     * the first page is asked for once that load has ended ([loadCompleted]).
     */
    fun refresh() {
        if (loading && !rest) refreshPending = true else request(null)
    }

    /**
     * Starts from pages the host already holds, without loading.
     */
    fun initialize(callback: PageLoadCallback, currentItems: List<T>, cursor: String?, moreToLoad: Boolean) {
        this.callback = callback
        rest = true
        submitResult(PageResult(currentItems, cursor, moreToLoad))
    }

    fun isRest(): Boolean = rest

    fun isLoading(): Boolean = loading

    fun submitResult(result: PageResult<List<T>>) {
        val replace = rest
        val empty = result.data.isEmpty() && (replace || adapter?.isEmpty() != false)
        cursor = result.cursor
        hasMore = result.hasMore
        loading = false
        failed = false
        // The footer keeps showing the loading row while more pages follow.
        result.loading = result.hasMore
        adapter?.applyComposite(result, replace)
        updateStatus(if (empty) PageDataStatus.SUCCESS_EMPTY else PageDataStatus.SUCCESS_DATA, !replace, null)
    }

    fun showError(message: String?) {
        loading = false
        if (rest) {
            val empty = adapter?.isEmpty() != false
            updateStatus(if (empty) PageDataStatus.ERROR_EMPTY else PageDataStatus.ERROR_DATA, false, message)
        } else {
            failed = true
            adapter?.setLoadState(LoadState.ErrorState)
            updateStatus(PageDataStatus.ERROR_DATA, true, message)
        }
    }

    /**
     * Ends the load under way, whether or not a result was handed in.
     */
    fun loadCompleted() {
        loading = false
        if (refreshPending) {
            refreshPending = false
            request(null)
        }
    }

    /**
     * Works the status out again from the adapter after items were added or removed locally.
     */
    fun refreshDataStatus() {
        val empty = adapter?.isEmpty() != false
        val status = when (dataStatus) {
            PageDataStatus.LOADING -> return
            PageDataStatus.ERROR_DATA, PageDataStatus.ERROR_EMPTY ->
                if (empty) PageDataStatus.ERROR_EMPTY else PageDataStatus.ERROR_DATA
            PageDataStatus.SUCCESS_DATA, PageDataStatus.SUCCESS_EMPTY ->
                if (empty) PageDataStatus.SUCCESS_EMPTY else PageDataStatus.SUCCESS_DATA
        }
        updateStatus(status, false, null)
    }

    private fun loadNext() {
        if (loading || !hasMore) return
        request(cursor)
    }

    private fun request(cursor: String?) {
        val callback = callback ?: return
        rest = cursor == null
        loading = true
        failed = false
        if (!rest) {
            adapter?.setLoadState(LoadState.LoadingState)
        } else if (adapter?.isEmpty() != false) {
            updateStatus(PageDataStatus.LOADING, false, null)
        }
        callback.loadPage(cursor)
    }

    private fun updateStatus(status: PageDataStatus, owner: Boolean, errorMsg: String?) {
        dataStatus = status
        statusListener?.invoke(getFooterViewType(status), owner, errorMsg)
    }

    companion object {
        fun load(loader: PageLoader<*>, callback: PageLoadCallback) = loader.load(callback)

        fun loadMore(loader: PageLoader<*>, callback: PageLoadCallback) = loader.loadMore(callback)

        fun refresh(loader: PageLoader<*>) = loader.refresh()

        fun showError(loader: PageLoader<*>, message: String?) = loader.showError(message)

        fun <T> submitResult(loader: PageLoader<T>, result: PageResult<List<T>>) = loader.submitResult(result)
    }
}
