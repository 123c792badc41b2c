/*
 * Positions a CoordinatorLayout child just below the view with id header_layout by setting its
 * translationY, then slides it between that header height and collapsedHeight as vertical nested
 * scrolls arrive. Layout records the header height in lastHeaderHeight, and both scroll callbacks
 * use it as the expanded bound and as the base of every value passed to scrollListener, so layout
 * must happen before scrolling gives useful values. Scrolling up is taken in onNestedPreScroll,
 * before the scrolling target moves. Scrolling down is taken in onNestedScroll, only from the
 * distance the target could not use itself.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.R

class CollectionDetailScrollingBehavior constructor(context: Context, attrs: AttributeSet?) : CoordinatorLayout.Behavior<View>(context, attrs) {
    /**
     * Header height last applied as the child's translationY; 0 until a laid-out header with
     * non-zero height is found.
     */
    private var lastHeaderHeight: Int = 0
    /**
     * Receives (header height, distance collapsed in px, fraction collapsed). For example, with
     * header 400 and collapsed height 100, translation 350 gives (400, 50, 50/300 ≈ 0.167).
     */
    var scrollListener: Function3<Int, Int, Float, Unit>? = null
    /**
     * Lowest translationY the child may reach, which is the strip left visible when fully
     * collapsed.
     */
    private final val collapsedHeight: Int

    init {
        this.collapsedHeight = ViewUtils.dpToPx(48f)
    }

    /**
     * Returns true so CoordinatorLayout keeps the child's default layout from parent.onLayoutChild
     * and adds no positioning of its own.
     */
    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        var headerLayoutHeight = 0
        val header = parent.findViewById<View>(R.id.header_layout)
        if (header == null) {
            headerLayoutHeight = 0
        } else {
            headerLayoutHeight = header.getHeight()
        }
        parent.onLayoutChild(child, layoutDirection)
        // Translation is reset only when the header height changes, so a re-layout with the same
        // header keeps the current scroll position. A zero height, as with a missing or unmeasured
        // header, is ignored.
        if (headerLayoutHeight > 0 && this.lastHeaderHeight != headerLayoutHeight) {
            child.setTranslationY(headerLayoutHeight.toFloat())
            this.lastHeaderHeight = headerLayoutHeight
            val listener = this.scrollListener
            // Reports the fully expanded state: nothing collapsed, fraction 0.
            listener?.invoke(headerLayoutHeight, 0, 0.0f)
        }
        return true
    }

    override fun onMeasureChild(parent: CoordinatorLayout, child: View, parentWidthMeasureSpec: Int, widthUsed: Int, parentHeightMeasureSpec: Int, heightUsed: Int): Boolean {
        // Shrinks the child's available height by collapsedHeight. At its lowest translation the
        // child's bottom then meets the parent's bottom.
        parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed + this.collapsedHeight)
        return true
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        // Positive dy is an upward content scroll. The child collapses first, and the list only
        // scrolls once the child reaches collapsedHeight.
        if (dy > 0) {
            val translationY: Float = child.getTranslationY()
            if (translationY != this.collapsedHeight.toFloat()) {
                val newTranslationY: Float = translationY - dy
                // If header 400, collapsed 100, translation 150 and dy 80, then 70 is not above
                // 100, so the else branch snaps to 100.
                if (newTranslationY > this.collapsedHeight) {
                    child.setTranslationY(newTranslationY)
                    // Claims the whole dy so the target does not also scroll by it.
                    consumed[1] = dy
                    val listener = this.scrollListener
                    if (listener != null) {
                        listener.invoke(
                            this.lastHeaderHeight,
                            (this.lastHeaderHeight - newTranslationY).toInt(),
                            (this.lastHeaderHeight - newTranslationY) / (this.lastHeaderHeight - this.collapsedHeight)
                        )
                    }
                } else {
                    // Snaps to the collapsed bound. consumed is left untouched here, so the target
                    // receives this dy too.
                    child.setTranslationY(this.collapsedHeight.toFloat())
                    val listener = this.scrollListener
                    if (listener != null) {
                        listener.invoke(this.lastHeaderHeight, this.lastHeaderHeight - this.collapsedHeight, 1.0f)
                    }
                }
            }
        }
    }

    override fun onNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int,
        consumed: IntArray
    ) {
        super.onNestedScroll(
            coordinatorLayout,
            child,
            target,
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            type,
            consumed
        )
        // Negative dyUnconsumed means the target hit its top while scrolling down. The leftover
        // distance re-expands the child.
        if (dyUnconsumed < 0) {
            // Falls back to collapsedHeight while lastHeaderHeight is still 0, so the bound never
            // drops below the collapsed position.
            val max = Math.max(this.lastHeaderHeight, this.collapsedHeight).toFloat()
            val translationY: Float = child.getTranslationY()
            if (translationY != max) {
                val newTranslationY: Float = translationY - dyUnconsumed
                // With translation 350, dyUnconsumed -80 and header 400, the result 430 is not
                // below 400, so the child snaps to 400 and reports (400, 0, 0).
                if (newTranslationY < max) {
                    child.setTranslationY(newTranslationY)
                    val listener = this.scrollListener
                    if (listener != null) {
                        listener.invoke(
                            this.lastHeaderHeight,
                            (this.lastHeaderHeight - newTranslationY).toInt(),
                            (this.lastHeaderHeight - newTranslationY) / (this.lastHeaderHeight - this.collapsedHeight)
                        )
                    }
                } else {
                    child.setTranslationY(max)
                    val listener = this.scrollListener
                    if (listener != null) {
                        listener.invoke(this.lastHeaderHeight, (this.lastHeaderHeight - max).toInt(), 0.0f)
                    }
                }
            } else {
                // Already fully expanded: report the leftover scroll as consumed
                consumed[0] = consumed[0] - dxUnconsumed
                consumed[1] = consumed[1] - dyUnconsumed
            }
        }
    }

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        // Accepts only nested scrolls whose axes equal the vertical axis flag
        // (SCROLL_AXIS_VERTICAL, value 2).
        return axes == 2
    }

    companion object {
        /**
         * Throws IllegalArgumentException through require if the view's layout params are not
         * CoordinatorLayout params or carry a different behavior.
         */
        fun from(view: View): CollectionDetailScrollingBehavior {
            val params = view.getLayoutParams()
            require(params is CoordinatorLayout.LayoutParams) { "The view is not a child of CoordinatorLayout" }
            val behavior = params.getBehavior()
            require(behavior is CollectionDetailScrollingBehavior) { "The view is not associated with CollectionDetailScrollingBehavior" }
            return behavior
        }
    }
}
