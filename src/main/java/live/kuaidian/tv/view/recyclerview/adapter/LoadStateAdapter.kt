/*
 * Supplies the footer rows that show a paged list's load state, with an error layout for error
 * states and a loading layout for the rest. The layout resource id also serves as the view type.
 * Creation, full-span handling in staggered grids and the nested span lookup for grids all spot
 * these rows by that value. The rows are inflated but get no bound content.
 */
package live.kuaidian.tv.view.recyclerview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import live.kuaidian.tv.R
import li.etc.paging.pageloader3.LoadState

class LoadStateAdapter : li.etc.paging.pageloader3.adapter.LoadStateAdapter<RecyclerView.ViewHolder>() {

    override fun createLoadStateViewHolder(
        parent: ViewGroup,
        loadState: LoadState
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // This uses the same error-or-not test as getLoadStateViewType, so the inflated layout
        // always matches the view type.
        val itemView = if (loadState is LoadState.ErrorState) {
            inflater.inflate(R.layout.item_loadstate_error_view, parent, false)
        } else {
            inflater.inflate(R.layout.item_loadstate_loading_view, parent, false)
        }
        return LoadStateViewHolder(itemView)
    }

    /**
     * A bare holder, because these rows carry no per-state fields.
     */
    private class LoadStateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Empty, so a holder reused for another state of the same view type keeps its inflated view
     * unchanged.
     */
    override fun bindLoadStateViewHolder(
        holder: RecyclerView.ViewHolder,
        loadState: LoadState
    ) {
    }

    override fun getLoadStateViewType(loadState: LoadState): Int {
        return if (loadState is LoadState.ErrorState) {
            R.layout.item_loadstate_error_view
        } else {
            R.layout.item_loadstate_loading_view
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Load state rows span the full width in staggered grids
        val lp = holder.itemView.layoutParams
        // Only staggered grid params have a full-span flag, and other layout managers are left as
        // they are.
        if (lp != null && lp is StaggeredGridLayoutManager.LayoutParams) {
            when (holder.itemViewType) {
                R.layout.item_loadstate_error_view, R.layout.item_loadstate_loading_view -> {
                    lp.isFullSpan = true
                }
            }
        }
    }

    companion object {
        /**
         * For GridLayoutManager, load state rows take the whole row and every other row takes one
         * span. With spanCount 3, a loading row gets 3 and an item gets 1. Positions are looked up
         * in the adapter passed in, so it must be the adapter the RecyclerView shows.
         */
        class LoadStateSpanSizeLookup(
            private val adapter: RecyclerView.Adapter<*>,
            private val spanCount: Int
        ) : GridLayoutManager.SpanSizeLookup() {

            override fun getSpanSize(position: Int): Int = when (adapter.getItemViewType(position)) {
                R.layout.item_loadstate_error_view,
                R.layout.item_loadstate_loading_view -> spanCount
                else -> 1
            }
        }
    }

}
