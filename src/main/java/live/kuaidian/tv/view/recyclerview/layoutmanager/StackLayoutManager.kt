/*
 * Keeps a single number, scrollOffset, and rebuilds the child views from it on every layout and
 * scroll. Its quotient by itemWidth picks the top card, and its remainder is how far that card has
 * slid out. The width is measured once, from the first item, and used for every card.
 * scrollToPosition only records a position, which the next onLayoutChildren turns into an offset.
 * onScrollStateChanged snaps the offset to a whole card when scrolling stops, then reports the new
 * index.
 */
package live.kuaidian.tv.view.recyclerview.layoutmanager

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * Lays the items out as a stack of same-size cards: the top card in front, the next ones behind it,
 * each peeking out space px further right. A horizontal swipe slides the top card out to the left
 * and the card behind comes forward; on release the stack settles on the nearest card, which is
 * reported to itemChangedListener.
 */
class StackLayoutManager(private val space: Int) : RecyclerView.LayoutManager() {

    var itemChangedListener: ((index: Int) -> Unit)? = null

    private var recyclerView: RecyclerView? = null
    /**
     * Measured from item 0 on the first layout that has items, and kept afterwards; while it is 0,
     * scrolling consumes nothing and no snap runs.
     */
    private var itemWidth = 0
    /** Scrolled distance: the top card index times the item width, plus the part swiped. */
    private var scrollOffset = 0
    /**
     * Applied on the next layout, when itemWidth is known, and then reset.
     */
    private var pendingPosition = RecyclerView.NO_POSITION
    /**
     * The last index given to itemChangedListener; scrollToPosition also sets it, so its jump is
     * not reported.
     */
    private var reportedIndex = 0

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun isAutoMeasureEnabled(): Boolean = true

    override fun canScrollHorizontally(): Boolean = true

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        recyclerView = view
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        recyclerView = null
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // An empty adapter clears the views and the offset; itemWidth is kept, so it is not
        // measured again.
        if (state.itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            scrollOffset = 0
            return
        }
        if (itemWidth == 0) {
            // The measuring view goes straight back to the pool, and fill fetches its views again.
            val first = recycler.getViewForPosition(0)
            measureChildWithMargins(first, 0, 0)
            itemWidth = getDecoratedMeasuredWidth(first)
            recycler.recycleView(first)
        }
        if (pendingPosition != RecyclerView.NO_POSITION) {
            scrollOffset = pendingPosition * itemWidth
            pendingPosition = RecyclerView.NO_POSITION
        }
        // Clamps an offset that no longer fits, for example after items were removed: 5 items of
        // width 300 allow 0..1200.
        scrollOffset = scrollOffset.coerceIn(0, maxOffset(state.itemCount))
        fill(recycler, state.itemCount)
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        if (itemWidth == 0 || state.itemCount == 0) return 0
        val newOffset = (scrollOffset + dx).coerceIn(0, maxOffset(state.itemCount))
        // Returns less than dx at either end, which tells RecyclerView that the rest was not used:
        // offset 1150 with dx 100 and a limit of 1200 consumes 50.
        val consumed = newOffset - scrollOffset
        scrollOffset = newOffset
        fill(recycler, state.itemCount)
        return consumed
    }

    override fun scrollToPosition(position: Int) {
        pendingPosition = position
        reportedIndex = position
        requestLayout()
    }

    override fun onScrollStateChanged(state: Int) {
        if (state != RecyclerView.SCROLL_STATE_IDLE || itemWidth == 0) return
        // Example: width 300 and offset 470 give 1.57, which rounds to 2, so a smooth scroll of
        // 130 px follows. When that scroll stops, idle comes again with dx 0, and index 2 is
        // reported. Ties round up.
        val index = (scrollOffset / itemWidth.toFloat()).roundToInt()
        val dx = index * itemWidth - scrollOffset
        if (dx != 0) {
            // Does nothing after detach, when recyclerView is null.
            recyclerView?.smoothScrollBy(dx, 0)
        } else if (index != reportedIndex) {
            reportedIndex = index
            itemChangedListener?.invoke(index)
        }
    }

    private fun maxOffset(itemCount: Int) = (itemCount - 1) * itemWidth

    /** Lays out the top card and up to MAX_BEHIND cards behind it, the back ones first. */
    private fun fill(recycler: RecyclerView.Recycler, itemCount: Int) {
        detachAndScrapAttachedViews(recycler)
        // Offset 470 with width 300 gives topIndex 1 and swiped of about 0.57, so the top card
        // sits 170 px left of paddingLeft.
        val topIndex = if (itemWidth == 0) 0 else scrollOffset / itemWidth
        val swiped = if (itemWidth == 0) 0f else (scrollOffset - topIndex * itemWidth) / itemWidth.toFloat()
        val last = minOf(itemCount - 1, topIndex + MAX_BEHIND)
        // Back cards are added first, so the top card, added last, is drawn over them.
        for (position in last downTo topIndex) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val left = if (position == topIndex) {
                paddingLeft - (swiped * itemWidth).toInt()
            } else {
                // Cards behind move up one place as the top card is swiped away.
                paddingLeft + ((position - topIndex - swiped) * space).toInt()
            }
            layoutDecoratedWithMargins(view, left, paddingTop, left + getDecoratedMeasuredWidth(view),
                paddingTop + getDecoratedMeasuredHeight(view))
        }
        // Views that were not laid out again stay in the scrap list and are recycled here; the
        // list is copied because recycling removes entries from it.
        val scrap = ArrayList(recycler.scrapList)
        scrap.forEach { holder -> recycler.recycleView(holder.itemView) }
    }

    companion object {
        private const val MAX_BEHIND = 3
    }
}
