/*
 * A FrameLayout that turns drags, taps and long presses over video into VideoGestureListener
 * calls. dispatchTouchEvent tracks whether the finger is up and keeps a copy of each consumed
 * down. When allowProcessTouchEvent is set and a move passes touch slop, onInterceptTouchEvent
 * takes the gesture and replays that down to a GestureDetector. Its ScrollGestureListener picks a
 * mode on the first scroll and then reports volume, brightness or seek distances. onTouchEvent
 * drops gestures whose first move lands outside an inset region, which is rebuilt on size,
 * configuration and cleanMode changes, and on up sends endGesture with the mode used.
 */
package live.kuaidian.tv.view.story

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs
import li.etc.skycommons.os.ScreenUtils
import li.etc.skycommons.view.ViewUtils

class StoryPlayLayout : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Receives every gesture callback; when null, gestures are still classified but nothing is
     * reported.
     */
    var videoGestureListener: StoryPlayLayout.VideoGestureListener? = null
    /**
     * When false, moves are never taken from children and onTouchEvent falls back to FrameLayout
     * handling; an up then resets state without endGesture.
     */
    var allowProcessTouchEvent: Boolean = false
    /**
     * Invoked on each down and up after rawTouchActionUp is updated, so it can read
     * isTouchActionUp().
     */
    var touchActionUpChangeListener: (() -> Unit)? = null

    /**
     * Clean mode drops the top exclusion band and keeps only the inset on all four sides.
     */
    var cleanMode: Boolean = false
        set(value) {
            if (field == value) {
                return
            }
            field = value
            updateTouchRegions()
        }

    /**
     * Starts true, and only an up sets it true; every other action, including move and cancel,
     * sets it false.
     */
    private var rawTouchActionUp: Boolean = true
    fun isTouchActionUp(): Boolean {
        return rawTouchActionUp
    }

    // 0：未确定，1：音量，2：亮度，3：快进，4：长按
    private var scrollMode: Int = 0
    /**
     * Set once a scroll or long press has driven a callback; it decides whether an up sends
     * endGesture.
     */
    private var scrolled: Boolean = false
    private var touchSlop: Int = 0
    private var gestureListener: ScrollGestureListener
    private var gestureDetector: GestureDetector
    /**
     * Added to the top exclusion band only in portrait on M and later.
     */
    private val statusBarHeight = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ScreenUtils.getStatusBarHeight() else 0
    /**
     * Built by updateTouchRegions from onSizeChanged, onConfigurationChanged or a cleanMode
     * change, and read on the first move of each gesture.
     */
    private lateinit var touchRegionYRange: IntRange
    private lateinit var touchRegionXRange: IntRange
    // 按下后首次移动时需要检查触摸区域
    private var required: Boolean = false
    // 本次手势不在触摸区域内，不再处理
    private var intercept: Boolean = false
    /**
     * A copy of the last consumed down; it is replayed at most once per gesture because taking the
     * gesture clears it.
     */
    private var lastDownEvent: MotionEvent? = null
    private val insetRegion = ViewUtils.dpToPx(24f) //防触发边缘区域
    private val topRegion = ViewUtils.dpToPx(64f) //防触发顶部区域

    companion object {}

    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        gestureListener = ScrollGestureListener()
        gestureDetector = GestureDetector(context, gestureListener)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateTouchRegions()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateTouchRegions()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Compares ev.action directly, so a second finger's pointer down or up falls into the else
        // branch.
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                rawTouchActionUp = false
                touchActionUpChangeListener?.invoke()
            }
            MotionEvent.ACTION_UP -> {
                rawTouchActionUp = true
                touchActionUpChangeListener?.invoke()
            }
            else -> rawTouchActionUp = false
        }
        val consumed = super.dispatchTouchEvent(ev)
        // Kept so onInterceptTouchEvent can feed the detector the down it never saw when a child
        // consumed it.
        if (consumed && ev.action == MotionEvent.ACTION_DOWN) {
            lastDownEvent = MotionEvent.obtain(ev)
        }
        return consumed
    }

    /**
     * Returning true makes ViewGroup cancel the child and route later events to onTouchEvent; the
     * replayed down runs onDown, which arms the region check for the next move.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_MOVE) {
            lastDownEvent?.let { downEvent ->
                val firstX = downEvent.x
                val firstY = downEvent.y
                // 移动超过阈值时拦截，并把按下事件补发给手势识别器
                if (allowProcessTouchEvent && (abs(ev.x - firstX) > touchSlop || abs(ev.y - firstY) > touchSlop)) {
                    gestureDetector.onTouchEvent(downEvent)
                    lastDownEvent = null
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val event = event ?: return false

        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                // Only the first move after onDown tests its point, truncated to int, against both
                // inclusive ranges; a point outside marks the gesture rejected, and its later
                // moves return false without reaching the detector.
                if (required) {
                    required = false
                    if (!(event.y.toInt() in touchRegionYRange && event.x.toInt() in touchRegionXRange)) {
                        intercept = true
                    }
                }
                if (intercept) {
                    return false
                }
            }
            MotionEvent.ACTION_UP -> {
                // A rejected or disallowed gesture resets without endGesture, and its up never
                // reaches the detector.
                if (intercept || !allowProcessTouchEvent) {
                    resetTouchState()
                    return false
                }
                if (scrolled) {
                    videoGestureListener?.endGesture(scrollMode)
                }
                // State is reset before the detector sees the up, so the detector can still
                // confirm a tap.
                resetTouchState()
            }
            MotionEvent.ACTION_CANCEL -> {
                // Cancel resets state but still passes to the detector, which then drops any
                // pending long press.
                resetTouchState()
            }
        }
        return if (allowProcessTouchEvent) {
            gestureDetector.onTouchEvent(event)
        } else {
            super.onTouchEvent(event)
        }
    }

    private fun updateTouchRegions() {
        if (cleanMode) {
            // Example: height 2000, topRegion 192, status bar 72 and inset 72 in portrait on M
            // give y range 264..1928; clean mode gives 72..1928.
            touchRegionYRange = IntRange(insetRegion, measuredHeight - insetRegion)
            touchRegionXRange = IntRange(insetRegion, measuredWidth - insetRegion)
        } else if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                touchRegionYRange = IntRange(topRegion + statusBarHeight, measuredHeight - insetRegion)
                touchRegionXRange = IntRange(insetRegion, measuredWidth - insetRegion)
            } else {
                touchRegionYRange = IntRange(topRegion, measuredHeight - insetRegion)
                touchRegionXRange = IntRange(insetRegion, measuredWidth - insetRegion)
            }
        } else {
            touchRegionYRange = IntRange(topRegion, measuredHeight - insetRegion)
            touchRegionXRange = IntRange(insetRegion, measuredWidth - insetRegion)
        }
    }

    private fun resetTouchState() {
        // Clears the mode, the region flags and the stored down, but leaves rawTouchActionUp
        // alone.
        scrolled = false
        scrollMode = 0
        intercept = false
        required = false
        lastDownEvent = null
    }

    private inner class ScrollGestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * Arms the first-move region check and clears the mode; returning true keeps the detector
         * delivering scrolls and taps.
         */
        override fun onDown(e: MotionEvent): Boolean {
            required = true
            scrolled = false
            scrollMode = 0
            videoGestureListener?.onGestureDown()
            return true
        }

        /**
         * Ignored if the finger is already up or the gesture was rejected; mode 4 then makes every
         * later onScroll return false.
         */
        override fun onLongPress(e: MotionEvent) {
            if (isTouchActionUp() || intercept) {
                return
            }
            scrollMode = 4
            videoGestureListener?.onGestureLongPress()
            scrolled = true
        }

        /**
         * The first scroll only picks a mode and makes no callback. Distances are the previous
         * position minus the current one, so distanceX 5 and distanceY 2 give 5-2>1, which means
         * seek; distanceX 2 and distanceY 5 on the left half mean brightness.
         */
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            val e1 = e1 ?: return false
            val e2 = e2 ?: return false
            when (scrollMode) {
                0 -> {
                    // 水平滑动为快进，左半边竖直滑动为亮度，右半边为音量
                    scrollMode = if (abs(distanceX) - abs(distanceY) > 1) {
                        3
                    } else if (e2.x < width / 2) {
                        2
                    } else {
                        1
                    }
                }
                1 -> {
                    videoGestureListener?.scrollVolume(distanceY)
                    scrolled = true
                }
                2 -> {
                    videoGestureListener?.scrollBrightness(distanceY)
                    scrolled = true
                }
                3 -> {
                    videoGestureListener?.scrollSeek(distanceX)
                    scrolled = true
                }
                else -> return false
            }
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            videoGestureListener
            return true
        }

        /**
         * Since this listener also handles double taps, the detector confirms a single tap only
         * after the double-tap timeout.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            videoGestureListener?.onGestureSingleTap()
            return true
        }

    }

    /**
     * Distances arrive unscaled as the detector gives them; endGesture is called only after a
     * callback set scrolled, so its mode is 1 to 4.
     */
    interface VideoGestureListener {

        /**
         * 手势按下
         */
        fun onGestureDown()

        /**
         * 手势松开
         */
        fun endGesture(scrollMode: Int)

        /**
         * 手势单击
         */
        fun onGestureSingleTap()

        /**
         * 手势长按
         */
        fun onGestureLongPress()

        /**
         * 手势水平滑动 快进
         */
        fun scrollSeek(distance: Float)

        /**
         * 手势竖直滑动 调整亮度
         */
        fun scrollBrightness(distance: Float)

        /**
         * 手势竖直滑动 调整音量
         */
        fun scrollVolume(distance: Float)
    }
}
