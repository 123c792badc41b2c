/*
 * Acts only on SCROLL_STATE_IDLE and only with a StaggeredGridLayoutManager;
 * canScrollVertically(-1) returning false is the sign of being at the top, and other layout
 * managers are left alone.
 */
package live.kuaidian.tv.view.recyclerview.scroll

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * For staggered grids: when the list comes to rest at its top, the items are given their spans
 * again, which closes the gap one column can keep above its first item after items moved between
 * columns while scrolling.
 */
class RecyclerScrollListener : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        val layoutManager = recyclerView.layoutManager as? StaggeredGridLayoutManager ?: return
        if (!recyclerView.canScrollVertically(-1)) {
            layoutManager.invalidateSpanAssignments()
        }
    }
}
