/*
 * These are the loader's hooks into the adapter. attachLoadStateAdapter links the footer and
 * passes it the state set so far, and setLoadState updates both. onViewAttachedToWindow calls
 * endReachedListener whenever a row within prefetchDistance of the end is attached. isEmpty counts
 * only this adapter's rows, never the footer's.
 */
package li.etc.paging.pageloader3.adapter

import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import li.etc.paging.async.PageResult
import li.etc.paging.pageloader3.LoadState

/**
 * Base of the paged adapters. A [li.etc.paging.pageloader3.PageLoader] pushes each page into
 * [applyComposite], feeds [setLoadState] to its footer and is told when a row near the end comes
 * on screen.
 */
abstract class PageAdapter2<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    open val concatAdapterConfig: ConcatAdapter.Config = ConcatAdapter.Config.DEFAULT

    /**
     * A row this close to the last one coming on screen asks for the next page.
     */
    var prefetchDistance = 3

    private var loadStateAdapter: LoadStateAdapter<*>? = null

    internal var endReachedListener: (() -> Unit)? = null

    /**
     * Kept so that a footer attached after setLoadState still starts from the current state.
     */
    private var currentLoadState: LoadState = LoadState.NotLoading

    /**
     * The page as the loader hands it over; replace is true for the first page.
     */
    abstract fun applyComposite(composite: PageResult<List<T>>, replace: Boolean): Any

    fun setLoadState(loadState: LoadState) {
        currentLoadState = loadState
        loadStateAdapter?.loadState = loadState
    }

    internal fun attachLoadStateAdapter(adapter: LoadStateAdapter<*>) {
        loadStateAdapter = adapter
        adapter.loadState = currentLoadState
    }

    open fun onItemChanged(position: Int) {
        notifyItemChanged(position)
    }

    fun isEmpty(): Boolean = itemCount == 0

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        val position = holder.bindingAdapterPosition
        // bindingAdapterPosition is relative to this adapter inside the ConcatAdapter. Example:
        // with 20 items and prefetchDistance 3, positions 16 to 19 trigger. NO_POSITION, for a
        // holder no longer bound here, is skipped. The listener fires on every such attach, so it
        // must drop repeats itself.
        if (position != RecyclerView.NO_POSITION && position >= itemCount - 1 - prefetchDistance) {
            endReachedListener?.invoke()
        }
    }

    companion object {
        /**
         * For adapters whose view types are layout ids: view types are shared across the concat
         * adapter instead of being remapped per adapter.
         */
        @JvmField
        val MULTI_TYPE_CONCAT_ADAPTER_CONFIG: ConcatAdapter.Config =
            ConcatAdapter.Config.Builder().setIsolateViewTypes(false).build()
    }
}
