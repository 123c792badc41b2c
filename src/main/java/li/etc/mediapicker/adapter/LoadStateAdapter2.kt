/*
 * Shows one fixed footer row for paging load states. Every state inflates the same layout and
 * reports that layout's resource id as its view type, so RecyclerView can reuse one holder kind
 * across all states.
 */
package li.etc.mediapicker.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import li.etc.mediapicker.PickerResources
import li.etc.paging.pageloader3.LoadState
import li.etc.paging.pageloader3.adapter.LoadStateAdapter

internal class LoadStateAdapter2 : LoadStateAdapter<RecyclerView.ViewHolder>() {

    override fun createLoadStateViewHolder(
        parent: ViewGroup,
        loadState: LoadState
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(PickerResources.LayoutIds.loadStateItem, parent, false)
        return LoadStateViewHolder(view)
    }

    override fun getLoadStateViewType(loadState: LoadState): Int {
        return PickerResources.LayoutIds.loadStateItem
    }

    /**
     * Nothing is bound, so the inflated row looks the same for every load state.
     */
    override fun bindLoadStateViewHolder(holder: RecyclerView.ViewHolder, loadState: LoadState) {

    }

    /**
     * The holder keeps no view references because binding never touches the row.
     */
    private class LoadStateViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)
}
