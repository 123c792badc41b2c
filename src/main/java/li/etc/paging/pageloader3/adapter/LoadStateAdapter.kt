/*
 * Shows a single footer row that mirrors a LoadState: one row while the state is loading or error,
 * none otherwise. The loadState setter turns each state change into an insert, remove or change
 * notification at position 0. The final adapter overrides pass the current state to three abstract
 * hooks that subclasses implement for the view type, holder creation and binding, and they attach
 * the retry click handler while the state is an error.
 */
package li.etc.paging.pageloader3.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import li.etc.paging.pageloader3.LoadState

abstract class LoadStateAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    var retryClickListener: (() -> Unit)? = null

    /**
     * The field is assigned before each notify call so that getItemCount already reports the new
     * count when RecyclerView queries it. For example, NotLoading to Loading goes from 0 rows to 1
     * and inserts row 0, while Loading to Error keeps 1 row and changes row 0.
     */
    var loadState: LoadState = LoadState.NotLoading
        set(value) {
            if (field != value) {
                val lastStateLoading = shouldShowLoadState(field)
                val showLoading = shouldShowLoadState(value)
                if (lastStateLoading && !showLoading) {
                    field = value
                    notifyItemRemoved(0)
                } else if (showLoading && !lastStateLoading) {
                    field = value
                    notifyItemInserted(0)
                } else if (lastStateLoading && showLoading) {
                    field = value
                    notifyItemChanged(0)
                } else {
                    field = value
                }
            }
        }

    /**
     * The retry listener is attached to holders created or bound while the state is Error.
     */
    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return createLoadStateViewHolder(parent, loadState).apply {
            if (loadState is LoadState.ErrorState) itemView.setOnClickListener(this@LoadStateAdapter::onRetryClick)
        }
    }

    private fun onRetryClick(view: View) {
        retryClickListener?.invoke()
    }

    final override fun onBindViewHolder(holder: VH, position: Int) {
        if (loadState is LoadState.ErrorState) holder.itemView.setOnClickListener(this::onRetryClick)
        bindLoadStateViewHolder(holder, loadState)
    }

    /**
     * The view type comes from the state rather than the position, because position 0 is the only
     * row.
     */
    final override fun getItemViewType(position: Int) = getLoadStateViewType(loadState)

    final override fun getItemCount() = if (shouldShowLoadState(loadState)) 1 else 0

    /**
     * NotLoading, and any state other than the loading or error types, gives zero rows.
     */
    private fun shouldShowLoadState(loadState: LoadState) = loadState is LoadState.LoadingState || loadState is LoadState.ErrorState

    abstract fun getLoadStateViewType(loadState: LoadState): Int

    abstract fun createLoadStateViewHolder(parent: ViewGroup, loadState: LoadState): VH

    abstract fun bindLoadStateViewHolder(holder: VH, loadState: LoadState)

}
