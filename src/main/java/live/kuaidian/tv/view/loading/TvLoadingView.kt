/*
 * Draws a 36dp loading icon over six coloured horizontal dashes that slide rightward inside a
 * clipped inner rectangle. A ValueAnimator loops progress from 0 to 1 every 600ms; onDraw shifts
 * each dash by distance times progress and wraps it back one distance to the left once it passes
 * the right edge. The lifecycle callbacks only update three conditions (attached, window visible,
 * own visibility), and updateAnimation starts the animator when all hold and tears it down
 * otherwise.
 */
package live.kuaidian.tv.view.loading

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.R

class TvLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    /**
     * x and y give a dash's resting left end and row in pixels, width its length, distance how far
     * it travels per animation cycle, and color its ARGB paint colour.
     */
    private data class LineData(val x: Float, val y: Float, val width: Float, val distance: Float, val color: Int)

    private val icon: BitmapDrawable
    private val iconSize = ViewUtils.dpToPx(36f)
    /**
     * Dashes show only inside this rectangle, 4dp to 32dp across and 11dp to 32dp down; the icon
     * is drawn after this clip is removed.
     */
    private val clipBounds: Rect
    private val linePaint: Paint
    private val lines: Array<LineData>

    private var progress: Float = 0f
    /**
     * Scratch values rewritten for each dash in onDraw; after a frame they hold the last dash's
     * numbers.
     */
    var drawLineOffset = 0f
    var drawLineXStart = 0f
    var drawLineXEnd = 0f

    private var animator: ValueAnimator? = null
    private var attached = false
    private var windowVisible = false
    private var animating = false

    init {
        icon = ContextCompat.getDrawable(context, R.drawable.ic_loading_tv_36_2) as BitmapDrawable
        icon.setBounds(0, 0, iconSize, iconSize)

        clipBounds = Rect(ViewUtils.dpToPx(4f), ViewUtils.dpToPx(11f), ViewUtils.dpToPx(32f), ViewUtils.dpToPx(32f))
        linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeCap = Paint.Cap.SQUARE
            strokeWidth = ViewUtils.dpToPx(3f).toFloat()
        }
        lines = arrayOf(
                LineData(ViewUtils.dpToPx(28f).toFloat(), ViewUtils.dpToPx(14f).toFloat(), ViewUtils.dpToPx(4f).toFloat(), ViewUtils.dpToPx(48f).toFloat(), 0xFF525552.toInt()),
                LineData(ViewUtils.dpToPx(12f).toFloat(), ViewUtils.dpToPx(17f).toFloat(), ViewUtils.dpToPx(3f).toFloat(), ViewUtils.dpToPx(40f).toFloat(), 0xFF696F69.toInt()),
                LineData(ViewUtils.dpToPx(18f).toFloat(), ViewUtils.dpToPx(22f).toFloat(), ViewUtils.dpToPx(3.5f).toFloat(), ViewUtils.dpToPx(60f).toFloat(), 0xFF464A46.toInt()),
                LineData(ViewUtils.dpToPx(0f).toFloat(), ViewUtils.dpToPx(22f).toFloat(), ViewUtils.dpToPx(3f).toFloat(), ViewUtils.dpToPx(52f).toFloat(), 0xFF454745.toInt()),
                LineData(ViewUtils.dpToPx(28f).toFloat(), ViewUtils.dpToPx(26f).toFloat(), ViewUtils.dpToPx(3f).toFloat(), ViewUtils.dpToPx(60f).toFloat(), 0xFF737373.toInt()),
                LineData(ViewUtils.dpToPx(0f).toFloat(), ViewUtils.dpToPx(28f).toFloat(), ViewUtils.dpToPx(3.8f).toFloat(), ViewUtils.dpToPx(40f).toFloat(), 0xFF464A46.toInt())
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Parent constraints are ignored; the view is always iconSize square.
        setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val saveCount = canvas.save()
        try {
            canvas.clipRect(clipBounds)
            for (line in lines) {
                // Example for the first dash (x 28dp, width 4dp, distance 48dp): at progress 0.5
                // the offset is 24dp, its start of 52dp passes the right edge at 32dp, so it wraps
                // to 28 - 48 + 24 = 4dp and draws from 4dp to 8dp.
                drawLineOffset = line.distance * progress
                drawLineXStart = line.x + drawLineOffset
                drawLineXEnd = drawLineXStart + line.width

                if (drawLineXStart > clipBounds.right) {
                    drawLineXStart = line.x - line.distance + drawLineOffset
                    drawLineXEnd = drawLineXStart + line.width
                }

                // Skips dashes wholly left or right of the clip, such as the same dash at progress
                // 0.25, whose wrapped span is -8dp to -4dp; rows are not tested because the clip
                // hides them.
                if (drawLineXEnd.toInt() < clipBounds.left || drawLineXStart.toInt() > clipBounds.right) {
                    continue
                }

                linePaint.color = line.color
                canvas.drawLine(drawLineXStart, line.y, drawLineXEnd, line.y, linePaint)
            }
        } finally {
            // Restored before the icon is drawn so the icon is not cut by the dash clip.
            canvas.restoreToCount(saveCount)
        }

        icon.draw(canvas)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        attached = true
        updateAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        attached = false
        updateAnimation()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)

        windowVisible = visibility == View.VISIBLE
        updateAnimation()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        // Callbacks for ancestor visibility are passed over; updateAnimation reads only this
        // view's own visibility.
        if (changedView === this) {
            updateAnimation()
        }
    }

    private fun updateAnimation() {
        val shouldAnimate = attached && windowVisible && visibility == View.VISIBLE
        // Calls that bring no change in the three conditions return here, so a running animator is
        // never replaced.
        if (shouldAnimate == animating) {
            return
        }

        animating = shouldAnimate
        if (animating) {
            // Creates an animator only when none exists; it starts at once from fraction 0.
            animator ?: run {
                animator = ValueAnimator.ofFloat(0f, 1f).apply {
                    addUpdateListener { animator ->
                        progress = animator.animatedFraction
                        invalidate()
                    }
                    duration = 600
                    repeatMode = ValueAnimator.RESTART
                    repeatCount = ValueAnimator.INFINITE
                    interpolator = LinearInterpolator()
                    start()
                }
            }
        } else {
            // Removing the update listener drops the lambda that holds this view; a later restart
            // builds a fresh animator beginning at fraction 0.
            animator?.run {
                removeAllUpdateListeners()
                cancel()
            }
            animator = null
        }
    }
}
