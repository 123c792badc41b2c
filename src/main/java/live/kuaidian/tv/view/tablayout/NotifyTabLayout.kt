/*
 * Drives a tab strip on top of ScaleTabLayout whose tabs carry a count view toggled from
 * NotifyTabInfo.notifyCount. scrollToTab receives a page position and fractional offset. It
 * restyles each child of tabStrip by blending scale, bold weight, text color, background width and
 * count-view lift between the tab at position and the following one, returns other tabs to their
 * resting state, then scrolls so the transitioning selection stays centered.
 */
package live.kuaidian.tv.view.tablayout

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.ViewCompat
import kotlin.math.roundToInt
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.R
import live.kuaidian.tv.ui.home.tabs.TabPagerAdapter2.NotifyTabInfo

class NotifyTabLayout @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ScaleTabLayout(context, attributeSet, defStyleAttr) {

    /**
     * A 2dp gap in pixels; the selected tab's count view sits this far up and the lift fades with
     * the page offset.
     */
    private val indicatorGap = ViewUtils.dpToPx(2f)

    /**
     * A position with no child returns quietly. The child must contain a view with id count_view
     * or the !! throws.
     */
    fun updateNotifyCount(position: Int, tabInfo: NotifyTabInfo) {
        val child = tabStrip.getChildAt(position) ?: return
        val countView = child.findViewById<View>(R.id.count_view)!!
        // Zero or a negative notifyCount hides the count with GONE; any positive count shows it.
        if (tabInfo.notifyCount <= 0) {
            countView.visibility = View.GONE
        } else {
            countView.visibility = View.VISIBLE
        }
    }

    /**
     * Positions outside the strip, or an empty strip, return before any styling. The offset is
     * expected in 0..1 toward position + 1.
     */
    override fun scrollToTab(position: Int, positionOffset: Float) {
        val childCount = tabStrip.childCount
        if (childCount == 0 || position < 0 || position >= childCount) {
            return
        }

        var selectedView: View? = null
        if (childCount > 0) {
            var i = 0
            while (i < childCount) {
                val child = tabStrip.getChildAt(i)
                if (child != null) {
                    val textView = child.findViewById<View>(R.id.text_view) as TextView
                    textView.setTypeface(textView.typeface, Typeface.NORMAL)

                    val backgroundView = child.findViewById<View>(R.id.background_view)!!
                    val countView = child.findViewById<View>(R.id.count_view)!!

                    // Titles are measured at a fixed 18sp with the shared textPaint, giving an
                    // unscaled width for the pivot and background sizing.
                    textPaint.textSize = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP,
                            18f,
                            context.resources.displayMetrics
                    )
                    val titleWidth = textPaint.measureText(textView.text, 0, textView.text.length)

                    // Update textView pivot to the center.
                    textView.pivotX = titleWidth / 2f
                    val fontMetrics = textPaint.fontMetrics
                    val baseLine = (fontMetrics.descent - fontMetrics.ascent) / 2f - fontMetrics.descent
                    // pivotY ends up as descent minus ascent, the full text height, since the
                    // baseLine terms cancel.
                    textView.pivotY = fontMetrics.descent - fontMetrics.ascent - baseLine + baseLine

                    var scale: Float
                    var textColor: Int
                    var backgroundWidth: Float
                    var translationY: Float
                    // Scales move linearly in opposite directions. With scaleFactor 1.3 and offset
                    // 0.5, both this tab and the next reach 1.15. Color goes through the
                    // interpolator, so it does not track the offset linearly.
                    if (i == position) {
                        selectedView = child
                        scale = scaleFactor - (scaleFactor - 1) * positionOffset
                        backgroundWidth = titleWidth * scale + backgroundView.paddingLeft + backgroundView.paddingRight
                        textColor = argbEvaluator.evaluate(interpolator.getInterpolation(positionOffset),
                                selectedTextColor,
                                normalTextColor) as Int
                        // At offset 0 this count view is raised by the whole gap; at offset 1 it
                        // is back at 0.
                        translationY = -(indicatorGap - indicatorGap * positionOffset)
                    } else if (i == position + 1) {
                        scale = 1 + (scaleFactor - 1) * positionOffset
                        backgroundWidth = titleWidth * scale + backgroundView.paddingLeft + backgroundView.paddingRight
                        textColor = argbEvaluator.evaluate(interpolator.getInterpolation(positionOffset),
                                normalTextColor,
                                selectedTextColor) as Int
                        translationY = -indicatorGap * positionOffset
                    } else {
                        scale = 1f
                        backgroundWidth = titleWidth + backgroundView.paddingLeft + backgroundView.paddingRight
                        textColor = normalTextColor
                        translationY = 0f
                    }

                    // The threshold sits halfway between 1 and scaleFactor (1.15 for 1.3), so bold
                    // passes from the old tab to the new one around the middle of the swipe.
                    val boldScaleFactor = (scaleFactor - 1) / 2f + 1
                    textView.scaleX = scale
                    textView.scaleY = scale
                    textView.typeface = Typeface.create(
                            "sans-serif-medium",
                            if (scale >= boldScaleFactor) Typeface.BOLD else Typeface.NORMAL
                    )
                    textView.setTextColor(textColor)
                    countView.translationY = translationY
                    val layoutParams = backgroundView.layoutParams
                    layoutParams.width = backgroundWidth.toInt()
                    // Reassigning the params triggers the relayout that applies the new width.
                    backgroundView.layoutParams = layoutParams
                }
                i += 1
            }
        }
        if (selectedView == null) {
            return
        }

        val lp = selectedView.layoutParams as ViewGroup.MarginLayoutParams
        val startMargin = MarginLayoutParamsCompat.getMarginStart(lp)
        val endMargin = MarginLayoutParamsCompat.getMarginEnd(lp)
        // The footprint is the tab width plus start and end margins; it is used for centering and
        // for the shift at offset exactly 0 or 1.
        val measuredOffset = startMargin + endMargin + selectedView.width
        var offset = (measuredOffset * positionOffset).toInt()
        // Mid-swipe, the shift is a fraction of the distance between the two tab centers: half of
        // each width plus the margins between them. For widths 80 and 120 with 8px margins that is
        // 40+8+8+60 = 116, so offset 0.25 moves 29px.
        if (0 < positionOffset && positionOffset < 1) {
            var moveDistance = selectedView.width / 2 + endMargin
            val nextView = tabStrip.getChildAt(position + 1)
            if (nextView != null) {
                val nextLp = nextView.layoutParams as ViewGroup.MarginLayoutParams
                moveDistance += MarginLayoutParamsCompat.getMarginStart(nextLp)
                moveDistance += nextView.width / 2
            }
            offset = (moveDistance * positionOffset).roundToInt()
        }
        // Centers the selected footprint, plus the shift, in this view. It takes the tab's left
        // minus its start margin, adds both start paddings and half the footprint, then subtracts
        // half the view width.
        scrollTo(measuredOffset / 2 - width / 2 + ViewCompat.getPaddingStart(this) + (selectedView.left + ViewCompat.getPaddingStart(selectedView) - startMargin + offset), 0)
    }
}
