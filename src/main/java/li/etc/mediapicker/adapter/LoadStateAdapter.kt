/*
 * Supplies the footer row shown by the paging loader. Every load state inflates the same load-more
 * layout under one view type.
 */
package li.etc.mediapicker.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import li.etc.mediapicker.PickerResources
import li.etc.paging.pageloader3.LoadState

class LoadStateAdapter :
  li.etc.paging.pageloader3.adapter.LoadStateAdapter<RecyclerView.ViewHolder>() {
  override fun createLoadStateViewHolder(
    parent: ViewGroup,
    loadState: LoadState
  ): RecyclerView.ViewHolder {
    return LoadStateViewHolder(
      LayoutInflater.from(parent.context)
        .inflate(PickerResources.LayoutIds.LoadMore, parent, false)
    )
  }

  /**
   * Reuses the layout id as the view type, so one kind of holder serves every state.
   */
  override fun getLoadStateViewType(loadState: LoadState): Int {
    return PickerResources.LayoutIds.LoadMore
  }

  /**
   * Does no binding, so the footer looks the same whatever the state.
   */
  override fun bindLoadStateViewHolder(holder: RecyclerView.ViewHolder, loadState: LoadState) {
  }

  private class LoadStateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
