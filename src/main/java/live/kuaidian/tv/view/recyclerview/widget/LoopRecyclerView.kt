/*
 * Turns a RecyclerView into a one-item-at-a-time carousel that moves itself forward every three
 * seconds. A PagerSnapHelper snaps each fling to one item, a snap listener stores the snapped
 * index in position, and the scheduled task steps one past it, mapping indices through
 * InfiniteLoopAdapter when that adapter is set. A ViewRunnableHelper gates the schedule using the
 * view-tree lifecycle at RESUMED, window attachment and visibility. Touches pause it from finger
 * down until lift or cancel.
 */
package live.kuaidian.tv.view.recyclerview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import li.etc.skycommons.view.ViewRunnableHelper
import li.etc.skycommons.view.snap.SnapPositionListener

import live.kuaidian.tv.R
import live.kuaidian.tv.view.recyclerview.adapter.InfiniteLoopAdapter

/**
 * @describe
 *     支持自动滚动
 */
class LoopRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.recyclerViewStyle
) : RecyclerView(context, attrs, defStyleAttr) {
    companion object {
        const val DEFAULT_INTERVAL = 3000L
    }

    /**
     * Holds the last snapped or auto-advanced adapter index. It starts as NO_POSITION, so a tick
     * that fires before any snap moves it from -1 to 0.
     */
    private var position = NO_POSITION

    val currentPosition: Int
        get() = position

    private val runnableHelperLazy = lazy {
        // The first callback receives a run flag and either posts the task after DEFAULT_INTERVAL
        // or removes it. The second is the condition given to the helper, and it is true only when
        // the adapter holds more than one item.
        ViewRunnableHelper(
            false,
            {
                if (it) {
                    postDelayed(autoScrollTask, DEFAULT_INTERVAL)
                } else {
                    removeCallbacks(autoScrollTask)
                }
            },
            {
                (adapter?.itemCount ?: 0) > 1
            }
        )
    }
    private val runnableHelper by runnableHelperLazy

    private val autoScrollTask: Runnable = object : Runnable {
        override fun run() {
            // A tick that fires after the helper has stopped does nothing and is not reposted,
            // which ends the chain.
            if (runnableHelper.isRunning) {
                // 若适配器重新对齐了位置, 先跳到对齐位置的前一项, 再平滑滚到对齐位置
                position = currentPosition + 1
                val lastPosition = currentPosition
                val alignPosition = (adapter as? InfiniteLoopAdapter<*, *>)?.getDisplayPosition(currentPosition) ?: currentPosition
                // Example: with position 5 the tick moves to 6. If the adapter mapped 6 to 2, the
                // list jumps to 1 and glides from there toward the aligned item, so the motion
                // still looks like one step forward.
                if (lastPosition != alignPosition) {
                    scrollToPosition((alignPosition - 1).coerceAtLeast(0))
                    smoothScrollToLoopPosition(alignPosition)
                    position = alignPosition
                    // Wait a full interval, so the next run starts from the aligned position.
                    postDelayed(this, DEFAULT_INTERVAL)
                } else {
                    smoothScrollToLoopPosition(currentPosition)
                    postDelayed(this, DEFAULT_INTERVAL)
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        runnableHelper.attach(
            this,
            findViewTreeLifecycleOwner()?.lifecycle,
            Lifecycle.State.RESUMED,
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        runnableHelper.detach(
            findViewTreeLifecycleOwner()?.lifecycle
        )
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // The helper is attached only in onAttachedToWindow, so visibility changes are forwarded
        // only while the view is attached.
        if (ViewCompat.isAttachedToWindow(this)) {
            runnableHelper.onViewVisibilityChanged(this, visibility)
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        runnableHelper.onWindowVisibilityChanged(visibility)
    }

    init {
        // 当控件进到窗口后
        // 开始计时, 计时时长为 3s
        // 时间到后
        // 通过分页对齐的方式平滑的滚过去
        // 手指触碰控件时, 取消计时
        PagerSnapHelper().attachToRecyclerView(this)
        addOnScrollListener(object : SnapPositionListener() {
            override fun onSnapPositionChanged(position: Int) {
                super.onSnapPositionChanged(position)
                if (this@LoopRecyclerView.currentPosition != position) {
                    this@LoopRecyclerView.position = position
                }
            }
            override fun onSnapped(position: Int, state: Int) {
                // Only when scrolling settles is the list re-placed through the adapter mapping
                // and the timer restarted, so snaps during a fling leave the schedule alone.
                if (state == SCROLL_STATE_IDLE) {
                    scrollToLoopPosition(position)
                    runnableHelper.start()
                }
            }
        })
        addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                when (e.action) {
                    MotionEvent.ACTION_DOWN -> {
                        runnableHelper.stop()
                    }
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL -> {
                        runnableHelper.start()
                    }
                }
                // Returning false never claims the gesture, so RecyclerView still handles the drag
                // while the timer is paused.
                return false
            }
        })
    }

    /**
     * Without an InfiniteLoopAdapter the index is used as it is.
     */
    fun scrollToLoopPosition(position: Int) {
        scrollToPosition((adapter as? InfiniteLoopAdapter<*, *>)?.getDisplayPosition(position) ?: position)
    }

    fun smoothScrollToLoopPosition(position: Int) {
        smoothScrollToPosition((adapter as? InfiniteLoopAdapter<*, *>)?.getDisplayPosition(position) ?: position)
    }
}
