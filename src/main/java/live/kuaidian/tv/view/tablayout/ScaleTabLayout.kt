/*
 * Extends SlidingTabLayout so that, as a pager scrolls, the current tab's text shrinks from
 * scaleFactor toward normal size and fades to the normal color, while the next tab grows and takes
 * on the selected color. Scale and colors come from styled attributes read once in init.
 * scrollToTab applies scale through scaleX/scaleY about a pivot near the text bottom, so tab
 * layout sizes never change, then scrolls the strip to keep the current tab centered. The
 * padding-offset overrides make the fading edges drawn by View span the left and right padding.
 */
package live.kuaidian.tv.view.tablayout

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.widget.TextView
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.ViewCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.slidingtab.widget.SlidingTabLayout
import live.kuaidian.tv.R
import kotlin.math.roundToInt

/**
 * 滑动标签，支持文本缩放效果。
 */
open class ScaleTabLayout @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : SlidingTabLayout(context, attributeSet, defStyleAttr) {
    /**
     * Text scale factor of the selected tab
     */
    protected var scaleFactor = 1.125F

    /**
     * The text color when not selected
     */
    protected var normalTextColor = Color.WHITE

    /**
     * The text color when selected
     */
    protected var selectedTextColor = Color.WHITE

    /**
     * The bottom padding of the tab strip
     */
    protected var tabStripPaddingBottom = 0F

    /**
     * Text paint used to read the font metrics for the scale pivot.
     */
    protected val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Views' color evaluator.
     */
    protected val argbEvaluator: ArgbEvaluator = ArgbEvaluator()

    /**
     * Interpolator applied to the color transition fraction (0.0 to 1.0).
     */
    protected val interpolator: Interpolator = FastOutSlowInInterpolator()

    /**
     * Styleable indices 0 to 3 must match the attribute order in
     * R.styleable.textScaleTabLayout. With attributes present, the selected tab defaults
     * to 1.125 times the normal size.
     */
    init {
        attributeSet?.let {
            val resources = context.obtainStyledAttributes(it, R.styleable.textScaleTabLayout)
            scaleFactor = resources.getFloat(1, 1.125F)
            normalTextColor = resources.getColor(0, Color.WHITE)
            selectedTextColor = resources.getColor(2, Color.WHITE)
            tabStripPaddingBottom = resources.getDimension(3, 0F)
            resources.recycle()
        }

        tabStrip.setPadding(0, 0, 0, tabStripPaddingBottom.toInt())
    }

    /**
     * Each tab starts in medium sans-serif with bottom gravity, so tabs scaled about a
     * bottom-based pivot stay aligned along their bottoms; being final, subclasses cannot change
     * this base.
     */
    final override fun createTabView(): TextView {
        return super.createTabView().also {
            it.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            it.gravity = Gravity.BOTTOM
        }
    }

    /**
     * Offset is the fraction of the way from position toward position + 1. With scaleFactor 1.125
     * and offset 0.4, the current tab gets 1.125 - 0.125 * 0.4 = 1.075 and the next gets 1.05;
     * against the bold threshold 1.0625, the current tab is bold and the next is normal.
     */
    override fun scrollToTab(position: Int, offset: Float) {
        val childCount = tabStrip.childCount
        // A position outside the strip leaves every tab as it was and skips scrolling.
        if (childCount == 0 || position < 0 || position >= childCount) {
            return
        }

        var selectedTextView: View? = null
        for (i in 0 until childCount) {
            val textView = tabStrip.getChildAt(i)
            // Non-TextView children keep whatever scale and color they already had.
            if (textView !is TextView) continue

            // pivotY uses the metrics of textPaint, whose text size this class never sets, added
            // to the tab's height.
            val drawTextView = { textSize: Float, textColor: Int ->
                // 字符串有宽高、中心对称轴，用对称轴坐标 - 半高 = 底部对齐时基线 Y 坐标
                textView.pivotY = (textPaint.fontMetrics.run { descent - ascent } / 2F) - textPaint.fontMetrics.descent + textView.height
                textView.pivotX = textView.width / 2F

                textView.scaleX = textSize
                textView.scaleY = textSize
                // 缩放超过一半时使用粗体
                val fontWeight = if (textSize >= (scaleFactor - 1F) / 2F + 1F) Typeface.BOLD else Typeface.NORMAL
                textView.typeface = Typeface.create("sans-serif-medium", fontWeight)
                textView.setTextColor(textColor)
            }
            if (i == position) {
                selectedTextView = textView
                // Linear shrink from scaleFactor at offset 0 to 1 at offset 1.
                val scaleFactor = scaleFactor - (scaleFactor - 1F) * offset
                // The fast-out-slow-in curve makes the color change run ahead of the linear scale
                // change.
                val textColor = argbEvaluator.evaluate(interpolator.getInterpolation(offset), selectedTextColor, normalTextColor) as Int
                drawTextView(scaleFactor, textColor)
            } else if (i == position + 1) {
                val scaleFactor = 1F + (scaleFactor - 1F) * offset
                val textColor = argbEvaluator.evaluate(interpolator.getInterpolation(offset), normalTextColor, selectedTextColor) as Int
                drawTextView(scaleFactor, textColor)
            } else {
                // Resets every other tab, clearing scale and color left over from an earlier
                // scroll.
                drawTextView(1F, normalTextColor)
            }
        }
        // Reached only when the child at position is not a TextView.
        selectedTextView ?: return

        // The cast requires tab layout params to be MarginLayoutParams; any other type throws
        // here.
        val lp = selectedTextView.layoutParams as ViewGroup.MarginLayoutParams
        val marginStart = MarginLayoutParamsCompat.getMarginStart(lp)
        val marginEnd = MarginLayoutParamsCompat.getMarginEnd(lp)
        val selectedWidth = selectedTextView.width + (marginStart + marginEnd)
        // Mid-scroll, the distance is measured from the current tab's center to the next tab's
        // center, including the margins between them. For example, widths 100 and 60 with no
        // margins give i1 = 50 and i2 = 30, so offset 0.5 yields 40.
        val scrollOffset = if (0 < offset && offset < 1) {
            val i1 = selectedTextView.width / 2 + marginEnd
            // For the last tab there is no next child, so i2 is 0.
            val i2: Int = tabStrip.getChildAt(position + 1)?.run {
                width / 2 + MarginLayoutParamsCompat.getMarginStart(layoutParams as ViewGroup.MarginLayoutParams)
            } ?: 0
            ((i1 + i2) * offset).roundToInt()
        } else {
            (selectedWidth * offset).toInt()
        }

        // Scroll the tab to visible position
        scrollTo(
            selectedWidth / 2 - width / 2 + ViewCompat.getPaddingStart(this) +
                    (selectedTextView.left + ViewCompat.getPaddingStart(selectedTextView) - marginStart + scrollOffset), 0
        )
    }

    override fun getLeftPaddingOffset(): Int = -paddingLeft

    override fun getRightPaddingOffset(): Int = paddingRight

    override fun isPaddingOffsetRequired() = true
}
