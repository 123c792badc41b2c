/*
 * Lays out children as a ConstraintLayout while a shared CornerHelper reads the XML attributes,
 * sets the background, can force the height from the width by an aspect ratio, and clips all
 * drawing to a rounded rectangle. The order matters: onMeasure stores the bounds in the helper,
 * and draw later clips to those bounds.
 */
package li.etc.skywidget.corners

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * 圆角约束布局
 */
open class CornerConstraintLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val cornerHelper = CornerHelper(this)

    init {
        cornerHelper.loadAttributes(context, attrs)
        cornerHelper.applyBackground()
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (cornerHelper.aspectRatio > 0) {
            // For example, a width of 300 and a ratio of 1.5 give a height of 200; toInt drops any
            // fraction.
            val height = (measuredWidth / cornerHelper.aspectRatio).toInt()
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
        }
        cornerHelper.updateBounds()
    }

    override fun draw(canvas: Canvas) {
        cornerHelper.clipCanvas(canvas)
        super.draw(canvas)
    }
}
