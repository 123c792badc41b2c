/*
 * Gives a FrameLayout the same card behaviour as the other card layouts: corner radius, border,
 * background and aspect ratio are handled by a CardDelegate. The delegate is loaded in init,
 * resized in onSizeChanged and wrapped around draw. A companion helper recolours an existing
 * instance from color resources.
 */
package li.etc.skywidget.cardlayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

open class CardFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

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
            // A width of 400 with aspectRatio 0.8 gives a height of 500, so ratios below 1 make
            // the card taller than it is wide.
            val finalHeightSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY)

            // 再次调用父类的测量方法，以新的尺寸确定子视图的大小
            super.onMeasure(finalWidthSpec, finalHeightSpec)
        }
    }

    /**
     * The clip goes before super.draw so that the background and children are rounded; the border
     * comes after so that it sits above the children.
     */
    override fun draw(canvas: Canvas) {
        delegate.clipCanvas(canvas)
        super.draw(canvas)
        delegate.drawBorder(canvas)
    }

    companion object {
        /**
         * The background becomes a single color because the second color is null, and a missing
         * border resource gives a transparent border color. The order matters: the colors must be
         * stored before applyBackground pushes the new drawable to the view.
         */
        fun applyColors(
            layout: CardFrameLayout,
            @ColorRes colorBackground: Int,
            @ColorRes colorBorder: Int? = null
        ) {
            val backgroundColor = ContextCompat.getColor(layout.context, colorBackground)
            layout.delegate.setBackgroundColors(backgroundColor, null)

            val borderColor =
                if (colorBorder != null) ContextCompat.getColor(
                    layout.context,
                    colorBorder
                ) else Color.TRANSPARENT

            layout.delegate.setBorderColor(borderColor)
            layout.delegate.applyBackground()
        }
    }

}
