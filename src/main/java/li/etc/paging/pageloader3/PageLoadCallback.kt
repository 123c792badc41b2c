/*
 * PageLoader keeps the last callback passed to load, loadMore or initialize and asks it for every
 * page.
 */
package li.etc.paging.pageloader3

/**
 * Fetches one page. A null cursor asks for the first page; the result goes back to the
 * [PageLoader] through submitResult or showError.
 */
interface PageLoadCallback {
    fun loadPage(cursor: String?)
}
