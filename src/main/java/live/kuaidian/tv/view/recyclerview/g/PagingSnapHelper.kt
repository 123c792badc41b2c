/*
 * Snaps a linear RecyclerView so an item's start, not its centre, lines up with the padded start
 * edge. findSnapView picks the first visible item, or the next one once the first is more than
 * half scrolled off. calculateDistanceToFinalSnap then returns the offset that brings that item to
 * the edge. When the last item is completely visible no snap view is returned, so the list can
 * rest at its end.
 */
package live.kuaidian.tv.view.recyclerview.g

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

class PagingSnapHelper : LinearSnapHelper() {
    private var verticalHelper: OrientationHelper? = null
    private var horizontalHelper: OrientationHelper? = null

    /**
     * Any exception from super is swallowed, including the IllegalStateException raised when the
     * RecyclerView already has an OnFlingListener, and the helper then stays unattached.
     */
    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        try {
            super.attachToRecyclerView(recyclerView)
        } catch (e: Exception) {
        }
    }

    override fun calculateDistanceToFinalSnap(
        layoutManager: RecyclerView.LayoutManager,
        targetView: View,
    ): IntArray {
        // Index 0 is x and index 1 is y; an axis that cannot scroll stays 0.
        val out = IntArray(2)
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager))
        }

        if (layoutManager.canScrollVertically()) {
            // Example: top 120, topMargin 8 and paddingTop 12 give 100 pixels to scroll.
            out[1] = targetView.top - (targetView.layoutParams as RecyclerView.LayoutParams).topMargin -
                getVerticalHelper(layoutManager).startAfterPadding
        }

        return out
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        if (layoutManager is LinearLayoutManager) {
            return when {
                layoutManager.canScrollHorizontally() -> findSnapViewByHelper(
                    layoutManager,
                    getHorizontalHelper(layoutManager)
                )
                else -> findSnapViewByHelper(layoutManager, getVerticalHelper(layoutManager))
            }
        }

        return super.findSnapView(layoutManager)
    }

    private fun findSnapViewByHelper(
        layoutManager: RecyclerView.LayoutManager,
        helper: OrientationHelper,
    ): View? = if (layoutManager is LinearLayoutManager) {
        val firstChild = layoutManager.findFirstVisibleItemPosition()
        val isLastItem =
            (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.itemCount - 1)
        // Returns null at the end of the list, so a fling that reveals the last item does not pull
        // the list back.
        if (firstChild == RecyclerView.NO_POSITION || isLastItem) {
            null
        } else {
            val child = layoutManager.findViewByPosition(firstChild)
            // Example: with a 300 pixel item, a decorated end of 200 keeps this child, while 140
            // (below 150) is more than half hidden and falls to firstChild + 1.
            if ((helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2) && helper.getDecoratedEnd(
                    child
                ) > 0
            ) {
                child
            } else {
                // Item已被隐藏超过50%，所以取下一条
                if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.itemCount - 1) {
                    null
                } else {
                    layoutManager.findViewByPosition(firstChild + 1)
                }
            }
        }
    } else {
        super.findSnapView(layoutManager)
    }

    /**
     * Each helper is created on first use and reused afterwards, even when a different
     * layoutManager is passed.
     */
    private fun getVerticalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper =
        verticalHelper ?: OrientationHelper.createVerticalHelper(layoutManager)
            .also { verticalHelper = it }

    private fun getHorizontalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper =
        horizontalHelper ?: OrientationHelper.createHorizontalHelper(layoutManager)
            .also { horizontalHelper = it }

    companion object {
        /**
         * Example: left 50, leftMargin 10 and paddingStart 16 give 24.
         */
        private fun distanceToStart(targetView: View, helper: OrientationHelper): Int =
            targetView.layoutParams.let {
                (targetView.left - (it as RecyclerView.LayoutParams).leftMargin) - helper.startAfterPadding
            }
    }
}
