/*
 * Draws a spinning loading wheel of twelve spokes inside a square of configurable size and colour.
 * The constructor reads the size and colour attributes, builds the paint, and creates an endless
 * ValueAnimator whose integer frame sets onDraw's rotation. A ViewRunnableHelper starts and
 * cancels that animator: its callback starts it when given true and cancels it otherwise. The
 * attach, detach and visibility callbacks feed that helper. setColor and setSize change the look
 * at runtime.
 */
package li.etc.skywidget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.core.view.ViewCompat

import li.etc.skycommons.view.ViewUtils
import li.etc.skycommons.view.ViewRunnableHelper

class LoadingView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {
    companion object {

        private fun updateFrame(it: LoadingView, value: ValueAnimator) {
            it.frame = value.animatedValue as Int
            it.invalidate()
        }

        private fun getAnimator(it: LoadingView): ValueAnimator? {
            return it.animator
        }
    }

    private var frame: Int = 0
    private var size: Int = ViewUtils.dpToPx(4f)
    private var color: Int = Color.WHITE
    /**
     * Base opacity of the colour, from 0 to 1, scaled per spoke in onDraw; setColor keeps it in
     * step with color.
     */
    private var alpha = 1f
    /**
     * Built on the first use of runnableHelper. Its callback reads the animator field through the
     * companion at the moment it runs.
     */
    private val helper = lazy {
        ViewRunnableHelper(true, {
            if (it) getAnimator(this)?.start() else getAnimator(this)?.cancel()
        })
    }
    private lateinit var paint: Paint
    private var animator: ValueAnimator? = null

    private inline val runnableHelper: ViewRunnableHelper
        get() =
            helper.value


    init {
        context.obtainStyledAttributes(attributeSet, R.styleable.LoadingView, defStyleAttr, 0).let {
            size = it.getDimensionPixelSize(R.styleable.LoadingView_size, ViewUtils.dpToPx(4f))
            color = it.getInt(R.styleable.LoadingView_color, Color.WHITE)
            it.recycle()
        }

        paint = Paint().apply {
            color = this@LoadingView.color
            isAntiAlias = true
            strokeCap = Paint.Cap.ROUND
        }

        // Derived from the colour read above; for example, 0x80FFFFFF gives about 0.5.
        alpha = Color.alpha(this.color) / 255f

        // Frames 0 to 11 match twelve 30° steps. Each cycle lasts 600 ms at linear speed and
        // restarts forever.
        animator = ValueAnimator.ofInt(0, 11).apply {
            addUpdateListener {
                updateFrame(this@LoadingView, it)
            }
            duration = 600
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
        }
    }

    fun setColor(color: Int) {
        this.color = color
        paint.color = this.color
        alpha = Color.alpha(this.color) / 255f
        invalidate()
    }

    fun setSize(size: Int) {
        this.size = size
        requestLayout()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val widthSource = View.MeasureSpec.getSize(widthMeasureSpec)

        // Only EXACTLY takes the parent's size. AT_MOST and UNSPECIFIED both use size plus
        // padding.
        val width = if (View.MeasureSpec.EXACTLY == widthMode) {
            widthSource
        } else {
            size + paddingLeft + paddingRight
        }


        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val heightSource = View.MeasureSpec.getSize(heightMeasureSpec)

        val height = if (View.MeasureSpec.EXACTLY == heightMode) {
            heightSource
        } else {
            size + paddingTop + paddingBottom
        }

        setMeasuredDimension(width, height)
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom

        // Top-left corner of the size-by-size square centred in the content area, truncated to
        // whole pixels.
        val pl =
            (paddingLeft + (contentWidth - size) / 2f).toInt().toFloat()
        val pt =
            (paddingTop + (contentHeight - size) / 2f).toInt()
                .toFloat()


        canvas.translate(pl, pt)

        // Frame 3 turns the whole wheel by 90°. Spoke width and length use integer division: size
        // 48 gives width 4 and length 8, and a size under 12 gives width 0.
        val degree = 360 / 12 * frame
        val w = size / 12
        val h = size / 6
        paint.strokeWidth = w.toFloat()
        canvas.rotate(degree.toFloat(), size / 2f, size / 2f)
        canvas.translate(size / 2f, size / 2f)
        var i = 0
        // Each pass turns 30° further around the centre and moves up to half a stroke inside the
        // edge, so the round cap stays in the square. It draws the spoke inward, then moves back.
        // Translations cancel out, while rotations add up to a full turn after 12 passes.
        do {
            i++
            canvas.rotate((360 / 12).toFloat())
            // Opacity ramps from 1/12 to the full base alpha. With an opaque colour, spoke 6 gets
            // 127 and spoke 12 gets 255.
            paint.alpha = (alpha * 255 * i / 12).toInt()
            canvas.translate(0f, -size / 2f + w / 2f)
            canvas.drawLine(0f, 0f, 0f, h.toFloat(), paint)
            canvas.translate(0f, size / 2f - w / 2f)
        } while (i < 12)

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ViewRunnableHelper.attachResumed(runnableHelper, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        runnableHelper.detach(null)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        runnableHelper.onWindowVisibilityChanged(visibility)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Visibility changes that arrive while the view is not attached are not passed to the
        // helper.
        if (ViewCompat.isAttachedToWindow(this)) {
            runnableHelper.onViewVisibilityChanged(this, visibility)
        }
    }
}
