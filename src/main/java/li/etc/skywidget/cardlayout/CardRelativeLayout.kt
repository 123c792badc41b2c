/*
 * Gives a RelativeLayout card styling through a CardDelegate. XML attributes set the radius,
 * border, background colors and aspect ratio at construction, and onSizeChanged updates the
 * delegate's bounds. Draw is wrapped so that content is clipped to the rounded shape first and the
 * border is stroked afterwards.
 */
package li.etc.skywidget.cardlayout

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.RelativeLayout

class CardRelativeLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    private val delegate = CardDelegate(this)

    init {
        delegate.loadAttributes(context, attrs)
        delegate.applyBackground()
    }

    fun setRadius(radius: Float) = delegate.setRadius(radius)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The delegate keeps no size of its own, so without this call the outline, clip path and
        // border would all use an empty rectangle.
        delegate.updateBounds(w, h)
        super.onSizeChanged(w, h, oldw, oldh)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 先调用父类的测量方法，使用原始的测量规格来确定子视图的大小
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // 确保 aspectRatio 有效
        if (delegate.aspectRatio > 0) {
            // 获取当前视图的测量宽度
            val measuredWidth = measuredWidth
            // 根据宽高比计算新的高度
            val newHeight = (measuredWidth.toFloat() / delegate.aspectRatio).toInt()

            // 重新设置测量规格为计算后的高度
            val finalWidthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY)
            val finalHeightSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY)

            // 再次调用父类的测量方法，以新的尺寸确定子视图的大小
            super.onMeasure(finalWidthSpec, finalHeightSpec)
        }
    }

    override fun draw(canvas: Canvas) {
        delegate.clipCanvas(canvas)
        super.draw(canvas)
        delegate.drawBorder(canvas)
    }

}
