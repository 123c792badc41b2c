/*
 * A RecyclerView that decides on each move whether to keep its parent from intercepting the
 * current touch gesture. On down it records the start point and blocks the parent. On each move it
 * measures the drag's angle from the start point against maxAngle along every axis the layout
 * manager can scroll, and checks that content remains in that direction unless edge scroll is
 * allowed. A qualifying move latches isDrag and keeps the parent blocked; until then, a
 * non-qualifying move lets the parent intercept. Up and cancel clear the latch, and every event
 * still reaches RecyclerView's own dispatch.
 */
package live.kuaidian.tv.view.recyclerview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.R

/**
 * 在 [RecyclerView] 可滑动的方向上优先处理触摸事件，不可滑动时交给父容器处理
 */
class PriorityRecyclerView : RecyclerView {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(
        context, attrs,
        R.attr.recyclerViewStyle
    )

    /**
     * Reads maxAngle and allowEdgeScroll from the styleable only when attrs are given; a maxAngle
     * outside 0..90 degrees falls back to 45, whether it comes from XML or not.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs,
        defStyle
    ) {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.PriorityRecyclerView)
            // 下标 1：最大角度，下标 0：是否允许边缘滑动
            maxAngle = a.getFloat(1, 45f)
            allowEdgeScroll = a.getBoolean(0, false)
            a.recycle()
        }
        if (maxAngle < 0f || maxAngle > 90f) {
            maxAngle = 45f
        }
    }

    /**
     * Upper bound in degrees between the drag direction and the scroll axis for this view to keep
     * the gesture.
     */
    private var maxAngle = 45f
    private var allowEdgeScroll = false //是否允许边缘滑动
    /**
     * firstX and firstY are the down position rounded to the nearest pixel; every move is measured
     * from them, not from the previous move.
     */
    private var firstX = 0
    private var firstY = 0
    /**
     * Once set, a later non-qualifying move no longer hands interception back to the parent; only
     * up or cancel clears it.
     */
    private var isDrag = false
    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        // Without a layout manager nothing can scroll, so events go straight to RecyclerView.
        val layoutManager = layoutManager ?: return super.dispatchTouchEvent(e)
        val action = e.actionMasked
        val index = e.actionIndex
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                firstX = (e.x + 0.5f).toInt()
                firstY = (e.y + 0.5f).toInt()
                // Block the parent from the start so it cannot take the gesture before the first
                // move is judged.
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val eventX = (e.getX(index) + 0.5f).toInt()
                val eventY = (e.getY(index) + 0.5f).toInt()
                val dx = eventX - firstX
                val dy = eventY - firstY
                // A move still on the start pixel keeps the parent blocked and skips the angle
                // tests.
                if (dx == 0 && dy == 0) {
                    parent.requestDisallowInterceptTouchEvent(true)
                    return super.dispatchTouchEvent(e)
                }
                var parentDrag = false
                // atan2(|dy|, |dx|) is the angle from horizontal: dx=30, dy=10 gives about 18.4
                // degrees and passes the default 45; dx=10, dy=30 gives about 71.6 and fails.
                if (layoutManager.canScrollHorizontally() && Math.abs(dx) > 0) {
                    val angle =
                        Math.toDegrees(Math.atan2(Math.abs(dy).toDouble(), Math.abs(dx).toDouble()))
                    if (angle <= maxAngle) {
                        val go: Boolean
                        // Dragging right needs a positive offset, meaning content is scrolled away
                        // from its start; dragging left needs offset+extent<range. For example,
                        // range 1000, extent 400 and offset 600 sit at the end, so a leftward drag
                        // does not qualify.
                        val scrollOffset = computeHorizontalScrollOffset()
                        go = if (dx > 0) {
                            allowEdgeScroll || scrollOffset > 0
                        } else {
                            (dx < 0
                                    && (allowEdgeScroll || scrollOffset + computeHorizontalScrollExtent() < computeHorizontalScrollRange()))
                        }
                        if (go) {
                            parentDrag = true
                        }
                    }
                }
                // Mirrors the horizontal test with the axes swapped, measuring the angle from
                // vertical; passing either axis is enough.
                if (layoutManager.canScrollVertically() && Math.abs(dy) > 0) {
                    val angle =
                        Math.toDegrees(Math.atan2(Math.abs(dx).toDouble(), Math.abs(dy).toDouble()))
                    if (angle <= maxAngle) {
                        val scrollOffset = computeVerticalScrollOffset()
                        val go: Boolean
                        if (dy > 0) {
                            go = allowEdgeScroll || scrollOffset > 0
                        } else {
                            go = (dy < 0
                                    && (allowEdgeScroll || scrollOffset + computeVerticalScrollExtent() < computeVerticalScrollRange()))
                        }
                        if (go) {
                            parentDrag = true
                        }
                    }
                }
                // Blocks the parent only on the first qualifying move; a non-qualifying move
                // releases the parent only if no earlier move qualified.
                if (parentDrag) {
                    if (!isDrag) {
                        isDrag = true
                        parent.requestDisallowInterceptTouchEvent(true)
                    }
                } else if (!isDrag) {
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            // Clear the latch and release the parent so the next gesture starts fresh.
            MotionEvent.ACTION_UP -> {
                isDrag = false
                parent.requestDisallowInterceptTouchEvent(false)
            }
            MotionEvent.ACTION_CANCEL -> {
                isDrag = false
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        return super.dispatchTouchEvent(e)
    }
}
