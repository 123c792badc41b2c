/*
 * Draws a 30dp page loading icon over six coloured vertical dashes that rise inside a clipped
 * inner rectangle. A ValueAnimator repeats progress from 0 to 1 every 600ms; onDraw lifts each
 * dash by distance times progress and, once it is fully above the clip's top, moves it one
 * distance lower so it re-enters from below. Animation runs only while the view is attached, its
 * window is visible and the view itself is VISIBLE; updateAnimation compares those conditions with
 * the current state and creates or cancels the animator.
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

class TvPageLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    /**
     * x is a dash's column and y its resting top in pixels, height its length, distance its upward
     * travel per cycle and color its ARGB colour.
     */
    private data class LineData(val x: Float, val y: Float, val height: Float, val distance: Float, val color: Int)

    private val icon: BitmapDrawable
    private val iconSize = ViewUtils.dpToPx(30f)
    /**
     * Dashes show only within 3dp to 27dp across and 9dp to 27dp down; the icon is drawn after
     * this clip is removed.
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
    var drawLineYStart = 0f
    var drawLineYEnd = 0f

    private var animator: ValueAnimator? = null
    private var attached = false
    private var windowVisible = false
    private var animating = false

    init {
        icon = ContextCompat.getDrawable(context, R.drawable.ic_loading_tv_30) as BitmapDrawable
        icon.setBounds(0, 0, iconSize, iconSize)

        clipBounds = Rect(ViewUtils.dpToPx(3f), ViewUtils.dpToPx(9f), ViewUtils.dpToPx(27f), ViewUtils.dpToPx(27f))
        linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeCap = Paint.Cap.SQUARE
            strokeWidth = ViewUtils.dpToPx(3f).toFloat()
        }
        lines = arrayOf(
                LineData(ViewUtils.dpToPx(8f).toFloat(), ViewUtils.dpToPx(9f).toFloat(), ViewUtils.dpToPx(4f).toFloat(), ViewUtils.dpToPx(48f).toFloat(), 0xFFFDD857.toInt()),
                LineData(ViewUtils.dpToPx(11f).toFloat(), ViewUtils.dpToPx(30f).toFloat(), ViewUtils.dpToPx(3.5f).toFloat(), ViewUtils.dpToPx(40f).toFloat(), 0xFFF0529F.toInt()),
                LineData(ViewUtils.dpToPx(13f).toFloat(), ViewUtils.dpToPx(20f).toFloat(), ViewUtils.dpToPx(3.5f).toFloat(), ViewUtils.dpToPx(54f).toFloat(), 0xFF6A60F6.toInt()),
                LineData(ViewUtils.dpToPx(18f).toFloat(), ViewUtils.dpToPx(11f).toFloat(), ViewUtils.dpToPx(3f).toFloat(), ViewUtils.dpToPx(58f).toFloat(), 0xFF00B6DB.toInt()),
                LineData(ViewUtils.dpToPx(17f).toFloat(), ViewUtils.dpToPx(36f).toFloat(), ViewUtils.dpToPx(3.8f).toFloat(), ViewUtils.dpToPx(42f).toFloat(), 0xFF6A60F6.toInt()),
                LineData(ViewUtils.dpToPx(22f).toFloat(), ViewUtils.dpToPx(27f).toFloat(), ViewUtils.dpToPx(4f).toFloat(), ViewUtils.dpToPx(42f).toFloat(), 0xFFFDD857.toInt())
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
                // Example for the first dash (y 9dp, height 4dp, distance 48dp): at progress 0.75
                // the offset is 36dp, its span of -27dp to -23dp lies above the top at 9dp, so it
                // moves to 9 + 48 - 36 = 21dp and draws from 21dp to 25dp.
                drawLineOffset = line.distance * progress
                drawLineYStart = line.y - drawLineOffset
                drawLineYEnd = drawLineYStart + line.height

                if (drawLineYEnd < clipBounds.top) {
                    drawLineYStart = line.y + line.distance - drawLineOffset
                    drawLineYEnd = drawLineYStart + line.height
                }

                // Skips dashes wholly above or below the clip, as with that dash at progress 0.25,
                // which wraps to 45dp to 49dp, past the bottom at 27dp; columns need no test
                // because the clip covers them.
                if (drawLineYEnd.toInt() < clipBounds.top || drawLineYStart.toInt() > clipBounds.bottom) {
                    continue
                }

                linePaint.color = line.color
                canvas.drawLine(line.x, drawLineYStart, line.x, drawLineYEnd, linePaint)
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

        // Visibility callbacks for ancestors are ignored, since updateAnimation checks only this
        // view's own visibility.
        if (changedView === this) {
            updateAnimation()
        }
    }

    private fun updateAnimation() {
        val shouldAnimate = attached && windowVisible && visibility == View.VISIBLE
        // No change in the three conditions means nothing to do, so a running animator is never
        // replaced.
        if (shouldAnimate == animating) {
            return
        }

        animating = shouldAnimate
        if (animating) {
            // Builds an animator only when none exists; it starts immediately from fraction 0.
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
            // Clearing the update listener releases the lambda holding this view; restarting later
            // creates a new animator from fraction 0.
            animator?.run {
                removeAllUpdateListeners()
                cancel()
            }
            animator = null
        }
    }
}
