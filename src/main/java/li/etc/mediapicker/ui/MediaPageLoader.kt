/*
 * Pages Item rows for a RecyclerView through PageLoader. It uses this library's own
 * LoadStateAdapter as the footer and reports footer view type 0 for every data status.
 */
package li.etc.mediapicker.ui

import androidx.recyclerview.widget.RecyclerView
import li.etc.mediapicker.model.Item
import li.etc.paging.pageloader3.PageDataStatus
import li.etc.paging.pageloader3.PageLoader
import li.etc.paging.pageloader3.adapter.LoadStateAdapter

class MediaPageLoader : PageLoader<Item>() {

    override var defaultFooterAdapterDelegate: Lazy<LoadStateAdapter<out RecyclerView.ViewHolder>> = lazy {
        li.etc.mediapicker.adapter.LoadStateAdapter()
    }

    override fun getFooterViewType(dataStatus: PageDataStatus): Int = 0
}
