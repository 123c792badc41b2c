/*
 * Makes items whose view type equals PickerResources.LayoutIds.fullSpanItem fill a whole grid row,
 * while all other items take one column. For example, with spanCount 4 those items take 4 and the
 * rest take 1.
 */
package li.etc.mediapicker.widget

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import li.etc.mediapicker.PickerResources

class AlbumSpanSizeLookup(
    private val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
    private val spanCount: Int
) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int) = when (adapter.getItemViewType(position)) {
        PickerResources.LayoutIds.fullSpanItem -> spanCount
        else -> 1
    }

}
