/*
 * Adds the rounded clip, the XML background and the optional aspect-ratio height to a
 * LinearLayoutCompat by delegating to CornerHelper. The constructor loads attributes before
 * applying the background, and onMeasure must run updateBounds before the next draw uses the clip
 * rectangle.
 */
package li.etc.skywidget.corners

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.LinearLayoutCompat

/**
 * 圆角线性布局
 */
open class CornerLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr) {

    private val cornerHelper = CornerHelper(this)

    init {
        cornerHelper.loadAttributes(context, attrs)
        cornerHelper.applyBackground()
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (cornerHelper.aspectRatio > 0) {
            // The second pass fixes the width the first pass produced as EXACTLY, so a
            // wrap_content width stays at what the children needed and only the height is derived.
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
