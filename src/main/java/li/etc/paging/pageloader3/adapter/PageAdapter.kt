/*
 * Keeps page items in a plain mutable list and notifies the RecyclerView directly on the calling
 * thread, with no diffing.
 */
package li.etc.paging.pageloader3.adapter

import androidx.recyclerview.widget.RecyclerView
import li.etc.paging.async.PageResult
import li.etc.paging.pageloader3.LoadState

abstract class PageAdapter<T, VH : RecyclerView.ViewHolder> : PageAdapter2<T, VH>() {

    val items = mutableListOf<T>()

    private val currentPage = -1

    /**
     * Synchronized so that concurrent results do not interleave edits of items. A replace rebinds
     * everything. Appending 5 items to 10 reports an inserted range starting at 10 with size 5,
     * and an empty append changes nothing.
     */
    @Synchronized
    override fun applyComposite(composite: PageResult<List<T>>, replace: Boolean) {
        setLoadState(if (composite.loading) LoadState.LoadingState else LoadState.NotLoading)
        if (replace) {
            items.clear()
            items.addAll(composite.data)
            notifyDataSetChanged()
        } else {
            val newList = composite.data
            if (!newList.isNullOrEmpty()) {
                val insertSize = newList.size
                val lastInsertPosition = items.size
                items.addAll(newList)
                notifyItemRangeInserted(lastInsertPosition, insertSize)
            }
        }
    }

    final override fun getItemCount() = items.size
}
