/*
 * Spaces grid items by splitting the column gap between neighbouring items and adding edgeSpacing
 * below rows, with values set only through SpacingDecorationBuilder because the constructor is
 * private.
 */
package live.kuaidian.tv.view.recyclerview.c

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration private constructor() : RecyclerView.ItemDecoration() {

    class SpacingDecorationBuilder {

        val decoration: GridSpacingDecoration = GridSpacingDecoration()

        fun uniform(spacing: Int): SpacingDecorationBuilder {
            // uniform always uses three columns and the same value for the inner and the edge
            // gaps.
            decoration.spanCount = 3
            decoration.spacing = spacing
            decoration.edgeSpacing = spacing
            return this
        }

        fun custom(spacingCount: Int, innerSpacing: Int, edgeSpacing: Int): SpacingDecorationBuilder {
            decoration.spanCount = spacingCount
            decoration.spacing = innerSpacing
            decoration.edgeSpacing = edgeSpacing
            return this
        }

        fun reversed(): SpacingDecorationBuilder {
            decoration.reverse = true
            return this
        }
    }

    private var spanCount: Int = 3
    private var spacing: Int = 10
    private var edgeSpacing: Int = 10
    private var reverse = false
    private var includeEdges = false
    private var hasTail = false

    override fun getItemOffsets(outRect: Rect,
                                view: View,
                                parent: RecyclerView,
                                state: RecyclerView.State) {
        val count: Int = parent.adapter?.itemCount ?: return
        val absoluteAdapterPosition =
            parent.getChildViewHolder(view)?.absoluteAdapterPosition ?: return
        if (absoluteAdapterPosition == -1) return
        val column: Int = absoluteAdapterPosition % spanCount // item所处的column, 0, 1, 2, ...

        // 去除尾巴
        val lastRowItemCount =
            if (count == -1 || hasTail) count else count - if (count % spanCount == 0) spanCount else count % spanCount

        // 设置列间距
        if (reverse) {
            // Mirrored split: with spanCount 3 and spacing 10, columns 0, 1, 2 get left 10, 7, 4
            // and right 3, 6, 10, so each inner gap adds up to 10 and the outer edges get the full
            // gap.
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
        } else {
            // With spanCount 3 and spacing 10, columns 0, 1, 2 get left 0, 3, 6 and right 7, 4, 0,
            // so neighbours add up to 10 and the outer edges get none.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
        }

        // 设置上下间距
        if (includeEdges && absoluteAdapterPosition < spanCount) {
            outRect.top = edgeSpacing
        }
        // Without hasTail, lastRowItemCount is the position where the last row starts: 7 items
        // over 3 columns gives 6, so only position 6 gets no bottom gap, and 6 items gives 3.
        if ((count == -1 || absoluteAdapterPosition < lastRowItemCount)) {
            outRect.bottom = edgeSpacing //item bottom
        }
    }
}
