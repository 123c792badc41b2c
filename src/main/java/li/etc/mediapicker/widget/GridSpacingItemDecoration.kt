/*
 * Sets per-item offsets so every column gets the same total spacing. The gap between two
 * neighbours is split between the right side of one and the left side of the next. The column is
 * taken as position modulo spanCount, which assumes each item spans a single column.
 */
package li.etc.mediapicker.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(
    private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount

        if (includeEdge) {
            // With includeEdge, spanCount 3 and spacing 30, the columns get left/right offsets of
            // 30/10, 20/20 and 10/30. This keeps the outer edges and each inner gap at 30.
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount

            // Only the first row gets a top offset, and every item gets a bottom offset, so the
            // rows are separated by exactly one spacing.
            if (position < spanCount) outRect.top = spacing
            outRect.bottom = spacing
        } else {
            // Without edges, the same 3 and 30 give 0/20, 10/10 and 20/0, so only the inner gaps
            // are 30.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) outRect.top = spacing
        }
    }
}
