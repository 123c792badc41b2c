/*
 * Gives a FrameLayout the same rounded-corner behaviour through CornerHelper. The constructor
 * loads the attributes and the background first, each measure pass refreshes the clip bounds, and
 * every draw clips the canvas before the frame paints itself.
 */
package li.etc.skywidget.corners

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * 圆角帧布局
 */
open class CornerFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val cornerHelper = CornerHelper(this)

    init {
        cornerHelper.loadAttributes(context, attrs)
        cornerHelper.applyBackground()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (cornerHelper.aspectRatio > 0) {
            val height = (measuredWidth / cornerHelper.aspectRatio).toInt()
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
        }
        cornerHelper.updateBounds()
    }

    override fun draw(canvas: Canvas) {
        // The clip is set before super.draw, so the background, the foreground and the children
        // are all cut to the rounded path.
        cornerHelper.clipCanvas(canvas)
        super.draw(canvas)
    }
}
