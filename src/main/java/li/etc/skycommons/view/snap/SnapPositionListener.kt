/*
 * Reports which adapter position a RecyclerView's SnapHelper snaps to, plus how far the scroll is
 * from it. On each onScrolled it looks up the SnapHelper once, finds the snap view and updates
 * currentPosition, calling onSnapPositionChanged when that changes. It then calls onSnapped with a
 * position and a non-negative pixel distance. When scrolling goes idle it repeats onSnapped for
 * currentPosition with distance 0.
 */
package li.etc.skycommons.view.snap

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

abstract class SnapPositionListener : RecyclerView.OnScrollListener() {

    /**
     * Stays NO_POSITION until a scroll finds a snap view; only onScrolled changes it.
     */
    var currentPosition: Int = RecyclerView.NO_POSITION
        private set

    private var snapHelper: SnapHelper? = null

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val layoutManager = recyclerView.layoutManager ?: return
        // The helper is taken from onFlingListener, because attaching a SnapHelper installs it
        // there. Until one is found, every scroll returns early.
        if (snapHelper == null) {
            val flingListener = recyclerView.onFlingListener

            if (flingListener is SnapHelper) {
                snapHelper = flingListener
            }
        }

        val helper = snapHelper ?: return

        val snapView = helper.findSnapView(layoutManager) ?: return

        var position = layoutManager.getPosition(snapView)

        if (position == RecyclerView.NO_POSITION) {
            return
        }

        if (currentPosition != position) {
            currentPosition = position
            onSnapPositionChanged(position)
        }

        var dis = 0
        var dir = 0F
        val distances = helper.calculateDistanceToFinalSnap(layoutManager, snapView)

        if (distances != null) {
            if (layoutManager.canScrollHorizontally()) {
                dis = distances[0]
                dir = (distances[0]).toFloat() / snapView.width
            } else {
                dis = distances[1]
                dir = (distances[1]).toFloat() / snapView.height
            }
        }

        // A positive offset means the snapped item still has to move forward, so the report
        // switches to the previous position and its distance. For example, horizontally with item
        // 5 at +30 px, this reports position 4 and the absolute distance of item 4, or 0 if item 4
        // has no laid-out view.
        if (dir <= 0) {
            dir = Math.abs(dir)
            dis = Math.abs(dis)
        } else {
            position--
            dis = 0
            dir = 0F
            var snapView1 = layoutManager.findViewByPosition(position)
            var distances1: IntArray? = null

            if (snapView1 != null) {
                distances1 = helper.calculateDistanceToFinalSnap(layoutManager, snapView1)
            }

            if (distances1 != null) {
                if (layoutManager.canScrollHorizontally()) {
                    dis = distances1[0]
                    dir = (distances1[0]).toFloat() / snapView.width
                } else {
                    dis = distances1[1]
                    dir = (distances1[1]).toFloat() / snapView.height
                }
            }

            dir = Math.abs(dir)
            dis = Math.abs(dis)
        }

        onSnapped(position, dis)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)

        val pos = currentPosition
        if (pos == RecyclerView.NO_POSITION) return

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // dispatch distance 0 once scrolling stops
            onSnapped(pos, 0)
        }
    }

    /**
     * Called when item's view of position([currentPosition]) attaches SnapHelper's snappedView.
     */
    open fun onSnapPositionChanged(position: Int) {

    }

    /**
     * Receives the position chosen by the sign check in onScrolled and an absolute pixel distance;
     * it is also called with 0 when scrolling goes idle.
     */
    open fun onSnapped(position: Int, distance: Int) {

    }
}
