/*
 * Supplies a page loader with its default footer adapter and maps each page data status to the
 * view type the footer uses for it.
 */
package live.kuaidian.tv.view.recyclerview.e

import androidx.recyclerview.widget.RecyclerView
import li.etc.paging.pageloader3.PageDataStatus
import li.etc.paging.pageloader3.PageLoader
import li.etc.paging.pageloader3.adapter.LoadStateAdapter

class CollectionPagingAdapter<T : Any> : PageLoader<T>() {

    /**
     * Because the value is lazy, the footer adapter is only built the first time the page loader
     * reads it.
     */
    override var defaultFooterAdapterDelegate: Lazy<LoadStateAdapter<out RecyclerView.ViewHolder>> =
        lazy { live.kuaidian.tv.view.recyclerview.adapter.LoadStateAdapter() }

    // footer 对应的 view type
    override fun getFooterViewType(dataStatus: PageDataStatus): Int = when (dataStatus) {
        // Each listed status gets its own fixed number; any other status gets
        // RecyclerView.INVALID_TYPE.
        PageDataStatus.SUCCESS_DATA -> 5
        PageDataStatus.SUCCESS_EMPTY -> 4
        PageDataStatus.LOADING -> 1
        PageDataStatus.ERROR_EMPTY -> 2
        PageDataStatus.ERROR_DATA -> 3
        else -> RecyclerView.INVALID_TYPE
    }
}
