/*
 * Makes a LinearLayoutCompat render as a card, passing corner rounding, border drawing, background
 * creation and aspect-ratio height to a CardDelegate that is set up from XML attributes in init.
 * Size changes update the delegate's bounds before any draw uses them. Draw brackets the normal
 * drawing with the delegate's clip and border.
 */
package li.etc.skywidget.cardlayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import androidx.annotation.ColorRes
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat

class CardLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayoutCompat(context, attrs, defStyle) {


    private val delegate = CardDelegate(this)

    init {
        delegate.loadAttributes(context, attrs)
        delegate.applyBackground()
    }

    fun setRadius(radius: Float) = delegate.setRadius(radius)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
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
            // Example: a width of 360 with aspectRatio 1.6 gives 225; the float result is
            // truncated, so 1.7 gives 211.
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

    companion object {
        /**
         * Replaces the background with one solid color from a resource and sets the border paint
         * to transparent, leaving the border width unchanged.
         */
        fun applyColor(layout: CardLinearLayout, @ColorRes colorRes: Int) {
            layout.delegate.setBackgroundColors(ContextCompat.getColor(layout.context, colorRes), null)
            layout.delegate.setBorderColor(Color.TRANSPARENT)
            layout.delegate.applyBackground()
        }
    }

}
