/*
 * A SmartTabLayout whose tab titles grow, turn bold and shift colour around the tab at position i,
 * and whose scroll keeps the moving point centred. Styled attributes set the scale factor, both
 * text colours and the tab strip's bottom padding. a() gives each created TextView a medium
 * sans-serif typeface and bottom gravity. a(i, f) restyles every title for position i and fraction
 * f and then scrolls, using the shared evaluator, interpolator and paint.
 */
package live.kuaidian.tv.view.tablayout

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.widget.TextView
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import com.ogaclejapan.smarttablayout.SmartTabLayout

import kotlin.math.roundToInt

import live.kuaidian.tv.R

open class ScaleTextTabLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SmartTabLayout(context, attributeSet, defStyleAttr) {

    protected val argbEvaluator: ArgbEvaluator = ArgbEvaluator()
    /**
     * Eases only the colour blend; the scale change in a(i, f) stays linear in f.
     */
    protected val interpolator: Interpolator = FastOutSlowInInterpolator()
    /**
     * Used only for its font metrics when placing the scale pivot, and its text size is not set in
     * this class.
     */
    protected val textPaint: TextPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG)

    /**
     * A value of 1.125 means the fully selected title is drawn 12.5% larger than the others.
     */
    protected var scaleFactor: Float = 1.125f
    protected var normalTextColor: Int = Color.WHITE
    protected var selectedTextColor: Int = Color.BLACK
    protected var tabStripPaddingBottom = 0f

    init {
        attributeSet?.let {
            // Each default matches its field initialiser, so an omitted attribute keeps that
            // value.
            context.obtainStyledAttributes(it, R.styleable.ScaleTextTabLayout).apply {
                scaleFactor = getFloat(1, 1.125f)
                normalTextColor = getColor(0, Color.WHITE)
                selectedTextColor =
                    getColor(2, Color.BLACK)
                tabStripPaddingBottom =
                    getDimension(3, 0f)

                recycle()
            }
        }

        // Applied even without attributes, in which case the padding is 0; toInt drops any
        // fractional pixel.
        tabStrip.setPadding(0, 0, 0, tabStripPaddingBottom.toInt())

    }

    override fun getLeftPaddingOffset(): Int {
        return -paddingLeft
    }

    override fun getRightPaddingOffset(): Int {
        return paddingRight
    }

    /**
     * Returning true makes the view apply the two offsets above: the left edge moves out by
     * paddingLeft and the right edge by paddingRight.
     */
    override fun isPaddingOffsetRequired(): Boolean {
        return true
    }

    /**
     * Declared final so subclasses cannot replace this setup. a(i, f) later toggles bold by
     * reusing the typeface set here.
     */
    final override fun a(): TextView {
        var tv = super.a()
        tv.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        // put text at the bottom
        tv.gravity = Gravity.BOTTOM

        return tv
    }

    override fun a(i: Int, f: Float) {
        val tabStrip = this.tabStrip

        val childCount = tabStrip.childCount

        // An empty strip or an out-of-range i leaves every title and the scroll position
        // unchanged.
        if (childCount == 0 || i < 0 || i >= childCount) {
            return
        }

        var selectedTitle: View? = null
        var holdScaleFactor: Float
        var holdColor: Int

        for (iScan in 0 until childCount) {
            val tabView: View? = tabStrip.getChildAt(iScan)
            if (tabView is TextView) {
                val fontMetrics = textPaint.fontMetrics

                /**
                 * make text baseline center in the strip's vertical center
                 */
                val baseLine = (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent
                // Scaling about a point below the title's bottom edge keeps the bottom-aligned
                // text close to its place as it grows.
                tabView.pivotY = tabView.height + baseLine
                tabView.pivotX = tabView.width / 2f

                when (iScan) {
                    i -> {
                        selectedTitle = tabView
                        // With scaleFactor 1.125 and f 0.4, tab i gets 1.125 − 0.125×0.4 = 1.075
                        // and tab i+1 gets 1 + 0.125×0.4 = 1.05; the two scales meet at f 0.5.
                        holdScaleFactor = scaleFactor - (scaleFactor - 1) * f
                        // Tab i fades from the selected colour to the normal colour over the eased
                        // fraction, and tab i+1 makes the reverse change.
                        holdColor = argbEvaluator.evaluate(
                            interpolator.getInterpolation(f),
                            selectedTextColor,
                            normalTextColor
                        ) as Int
                    }
                    i + 1 -> {
                        holdScaleFactor = 1 + (scaleFactor - 1) * f
                        holdColor = argbEvaluator.evaluate(
                            interpolator.getInterpolation(f),
                            normalTextColor,
                            selectedTextColor
                        ) as Int
                    }
                    else -> {
                        // Every other tab is reset on each call, so scale or colour left from an
                        // earlier position does not persist.
                        holdScaleFactor = 1f
                        holdColor = normalTextColor
                    }
                }

                // This is the midpoint between 1 and scaleFactor (1.0625 for 1.125). A title is
                // bold at or above it, so bold passes from tab i to tab i+1 around f 0.5, and both
                // are bold exactly at 0.5.
                val sizeBarCenterScaleFactor = 1 + (scaleFactor - 1) / 2
                tabView.scaleX = holdScaleFactor
                tabView.scaleY = holdScaleFactor

                tabView.setTypeface(
                    tabView.typeface,
                    if (holdScaleFactor >= sizeBarCenterScaleFactor) Typeface.BOLD else Typeface.NORMAL
                )
                tabView.setTextColor(holdColor)
            }
        }

        // If the view at position i is not a TextView, nothing is scrolled.
        if (selectedTitle == null) return

        var margin = selectedTitle.layoutParams as ViewGroup.MarginLayoutParams

        val selectedMarginStart = margin.marginStart
        val selectedMarginEnd = margin.marginEnd

        // total new width
        val selectTitleNewWidth = selectedTitle.width + (selectedMarginStart + selectedMarginEnd)

        // selected width offset
        var selectedOffset = (selectTitleNewWidth * f).toInt()
        // Inside the open interval, the offset is the distance from the centre of tab i to the
        // centre of tab i+1, including margins, scaled by f. For a 100px tab and an 80px next tab
        // with 8px margins, f 0.5 gives round((58 + 48) × 0.5) = 53. At f 1 the offset is the
        // whole width of tab i plus its margins.
        if (0f < f && f < 1) {
            val offsetLeftDistance = selectedMarginEnd + selectedTitle.width / 2

            var nextTitleWidthDistance = 0
            // get next tab title layout params
            val nextTitle = tabStrip.getChildAt(i + 1)
            // At the last tab there is no next title, so only tab i's half contributes.
            if (nextTitle != null) {
                margin = nextTitle.layoutParams as ViewGroup.MarginLayoutParams
                val nextTabStartMargin = margin.marginStart

                nextTitleWidthDistance = nextTabStartMargin + nextTitle.width / 2
            }

            // The scrollTo below adds this offset to tab i's left edge, padding and width terms
            // and subtracts half the layout width, so the moving point stays at the view's
            // horizontal centre.
            selectedOffset = ((offsetLeftDistance + nextTitleWidthDistance) * f).roundToInt()
        }

        // scroll so that the selected title is centered
        scrollTo(
            (selectTitleNewWidth / 2 - width / 2
                    // padding offset
                    + paddingStart + selectedTitle.left + selectedTitle.paddingStart - selectedMarginStart
                    // offset for selected title center
                    + selectedOffset), 0
        )
    }
}
