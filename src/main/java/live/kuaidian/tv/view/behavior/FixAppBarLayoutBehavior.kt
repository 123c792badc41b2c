/*
 * Extends the app bar's coordinator behavior so that a running app bar fling stops whenever a
 * touch goes down or a new nested scroll starts. It also ignores nested scroll input after a touch
 * lands while the scrolling child is still flinging. onNestedPreScroll marks a non-touch nested
 * scroll in nonTouchScrolling, and onInterceptTouchEvent copies that mark into scrollLocked. While
 * scrollLocked is set, both nested scroll callbacks skip the parent handling, and
 * onStopNestedScroll clears both flags. The fling itself is stopped through reflection on the
 * parent class's private fling fields.
 */
package live.kuaidian.tv.view.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.OverScroller
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.appbar.AppBarLayout
import java.lang.reflect.Field

class FixAppBarLayoutBehavior @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppBarLayout.Behavior(context, attrs) {
    /**
     * Set once the nested scrolling child reports a TYPE_NON_TOUCH pre-scroll (its own fling);
     * cleared only in onStopNestedScroll.
     */
    private var nonTouchScrolling = false
    /**
     * While true the app bar does not move for nested scrolls; it is recomputed on every
     * intercepted touch event.
     */
    private var scrollLocked = false

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: AppBarLayout, ev: MotionEvent): Boolean {
        return handleInterceptTouchEvent(parent, child, ev)
    }

    override fun onNestedScroll(
        coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View, dxConsumed: Int,
        dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int
    ) {
        if (!scrollLocked) {
            super.onNestedScroll(
                coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed, type
            )
        }
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout, child: AppBarLayout,
        directTargetChild: View, target: View, nestedScrollAxes: Int, type: Int
    ): Boolean {
        // Stops any app bar fling before a new nested scroll is accepted, so the bar does not keep
        // animating against the new gesture.
        stopFling(child)
        return super.onStartNestedScroll(
            coordinatorLayout, child, directTargetChild, target,
            nestedScrollAxes, type
        )
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View, dx: Int,
        dy: Int, consumed: IntArray, type: Int
    ) {
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            nonTouchScrolling = true
        }
        if (!scrollLocked) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        }
    }

    override fun onStopNestedScroll(
        coordinatorLayout: CoordinatorLayout, child: AppBarLayout,
        target: View, type: Int
    ) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type)
        nonTouchScrolling = false
        scrollLocked = false
    }

    private fun handleInterceptTouchEvent(
        parent: CoordinatorLayout,
        child: AppBarLayout,
        ev: MotionEvent
    ): Boolean {
        // A touch arriving during the child's non-touch scroll locks the bar until that nested
        // scroll stops; with no such scroll this clears the lock.
        scrollLocked = nonTouchScrolling
        if (ev.action == MotionEvent.ACTION_DOWN) {
            stopFling(child)
        }
        return super.onInterceptTouchEvent(parent, child, ev)
    }

    private fun stopFling(layout: AppBarLayout) {
        try {
            val flingRunnableField = getFlingRunnableField() ?: return
            val scrollerField = getScrollerField() ?: return
            flingRunnableField.isAccessible = true
            scrollerField.isAccessible = true
            val flingRunnable = flingRunnableField.get(this) as Runnable
            val scroller = scrollerField.get(this) as OverScroller
            if (flingRunnable != null) {
                layout.removeCallbacks(flingRunnable)
                // Clearing the field drops the parent's reference to the runnable that was just
                // removed.
                flingRunnableField[this] = null
            }
            if (scroller != null && !scroller.isFinished) {
                scroller.abortAnimation()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Looks the field up on the class three levels above this one; returns null when that class
     * has no such field, and stopFling then returns without effect.
     */
    private fun getFlingRunnableField(): Field? {
        return try {
            javaClass.superclass?.superclass?.superclass?.getDeclaredField("flingRunnable")
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
            null
        }
    }

    private fun getScrollerField(): Field? {
        return try {
            javaClass.superclass?.superclass?.superclass?.getDeclaredField("scroller")
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
            null
        }
    }

}
