/*
 * A danmaku view that blocks its parent from intercepting as soon as a touch goes down. It lets
 * the parent intercept again once the finger moves more than the system touch slop from the down
 * point on either axis, or on up or cancel. Every event still passes to DanmakuView.
 */
package live.kuaidian.tv.view.story

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import kotlin.math.abs
import master.flame.danmaku.ui.widget.DanmakuView

class StoryDanmakuView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : DanmakuView(context, attrs, defStyle) {

    private var downX = 0f
    private var downY = 0f
    private var touchSlop = 0

    init {
        // The touch slop is scaled for the device density and read once.
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        "action = " + ev.action
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // Each axis is compared separately with the down point, so a diagonal drag inside
                // the slop on both axes keeps the parent blocked.
                if (abs(ev.x - downX) > touchSlop || abs(ev.y - downY) > touchSlop) {
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
