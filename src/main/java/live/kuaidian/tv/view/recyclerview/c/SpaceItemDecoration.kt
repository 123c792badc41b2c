/*
 * Gives list items half the space on each side along one axis and drops the outer half at the
 * first and last items unless includeStart or includeEnd asks for it. reverseLayout swaps which
 * end counts as the start. Orientation 1 sets left and right, 2 sets top and bottom, and any other
 * value leaves the rect as it is.
 */
package live.kuaidian.tv.view.recyclerview.c

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * @param space 间距
 * @param includeStart 第一个Item是否需要间距
 * @param includeEnd 最后一个Item是否需要间距
 * @param reverseLayout 是否逆向排列
 * @param orientation 1 (LinearLayoutManager.VERTICAL) 设置左右间距, 2 设置上下间距
 */
class SpaceItemDecoration(private val space: Int, private val includeStart: Boolean = false,
                          private val includeEnd: Boolean = false, private val reverseLayout: Boolean = false,
                          private val orientation: Int = LinearLayoutManager.VERTICAL) : RecyclerView.ItemDecoration() {

    companion object {}

    override fun getItemOffsets(outRect: Rect,
                                view: View,
                                parent: RecyclerView,
                                state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val itemCount = parent.adapter?.itemCount
        val isStart = position == 0
        // With no adapter, isEnd is false, so only the start edge can be trimmed.
        val isEnd = itemCount?.let { position == it - 1 } ?: false
        if (orientation == LinearLayoutManager.VERTICAL) {
            // With space 10 over three items, not reversed: item 0 gets left 0 and right 5, item 1
            // gets 5 and 5, and item 2 gets 5 and 0. An odd space loses a pixel to integer
            // division.
            outRect.left = if ((!reverseLayout && isStart || reverseLayout && isEnd) && !includeStart) 0 else space / 2
            outRect.right = if ((!reverseLayout && isEnd || reverseLayout && isStart) && !includeEnd) 0 else space / 2
        } else if (orientation == 2) {
            outRect.top = if ((!reverseLayout && isStart || reverseLayout && isEnd) && !includeStart) 0 else space / 2
            outRect.bottom = if ((!reverseLayout && isEnd || reverseLayout && isStart) && !includeEnd) 0 else space / 2
        }
    }
}
