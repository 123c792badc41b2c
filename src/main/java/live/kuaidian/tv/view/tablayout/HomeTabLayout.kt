/*
 * Draws a scaling tab strip on top of ScaleTabLayout, where each tab can show a count badge tied
 * to a Category. scrollToTab takes a page position and a fractional offset toward the next page.
 * It restyles every child of tabStrip, interpolating scale, bold weight, text color, background
 * width and badge lift between the tab at position and the one after it, and resets all other tabs
 * to their resting look. It then scrolls so the moving selection stays centered.
 * updateCountVisibility separately shows or hides badges from Category.feedsCount, pairing tabs
 * with categories by index.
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
import li.etc.skywidget.button.SkyStateButton
import live.kuaidian.tv.R
import live.kuaidian.tv.model.category.Category

class HomeTabLayout @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ScaleTabLayout(context, attributeSet, defStyleAttr) {

    /**
     * Vertical lift in pixels (2dp) given to the badge of the fully selected tab; it shrinks
     * linearly to zero as the pager moves away.
     */
    private val indicatorGap = ViewUtils.dpToPx(2f)

    /**
     * Touches a tab only when the category at the same index has the same uuid in both lists, so a
     * tab whose category changed keeps its badge state. Tabs past newDataList.size are skipped.
     * currentDataList is read at the same index, so it must be at least as long as the tabs
     * checked, and each tab must hold a SkyStateButton with id count_view or the cast throws.
     */
    fun updateCountVisibility(newDataList: List<Category>, currentDataList: List<Category>) {
        if (tabStrip.childCount == 0) {
            return
        }

        val childCount = tabStrip.childCount
        run {
            var i = 0
            while (i < childCount) {
                val child = tabStrip.getChildAt(i)
                if (child != null && i < newDataList.size) {
                    val category = newDataList[i]
                    val oldCategory = currentDataList[i]
                    if (oldCategory.uuid == category.uuid) {
                        val countView = child.findViewById<View>(R.id.count_view) as SkyStateButton
                        // Only a positive feedsCount shows the badge; zero or negative hides it
                        // with GONE, which also frees its layout space.
                        countView.visibility = if (category.feedsCount > 0) View.VISIBLE else View.GONE
                    }
                }
                i += 1
            }
        }
    }

    /**
     * An empty strip or an out-of-range position returns before any child is touched.
     * positionOffset runs from 0, fully on position, toward 1, fully on position + 1.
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

                    // Every title is measured at a fixed 18sp whatever the TextView's own size, so
                    // titleWidth is the unscaled width behind both the pivot and the background
                    // width.
                    textPaint.textSize = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP,
                            18f,
                            context.resources.displayMetrics
                    )
                    val titleWidth = textPaint.measureText(textView.text, 0, textView.text.length)

                    // Update textView pivot to the center.
                    textView.pivotX = titleWidth / 2f
                    // The baseLine terms cancel, so pivotY is the full height from ascent to
                    // descent of the measured text.
                    val fontMetrics = textPaint.fontMetrics
                    val baseLine = (fontMetrics.descent - fontMetrics.ascent) / 2f - fontMetrics.descent
                    textView.pivotY = fontMetrics.descent - fontMetrics.ascent - baseLine + baseLine

                    var scale: Float
                    var textColor: Int
                    var backgroundWidth: Float
                    var translationY: Float
                    // The tab at position shrinks from scaleFactor toward 1 while the next grows
                    // from 1 toward scaleFactor. For example, with scaleFactor 1.2 and offset 0.25
                    // they scale to 1.15 and 1.05. Colors cross-fade the same way, but through the
                    // interpolator rather than linearly.
                    if (i == position) {
                        selectedView = child
                        scale = scaleFactor - (scaleFactor - 1) * positionOffset
                        // The background width follows the scaled title plus the background's
                        // horizontal padding, so the highlight grows and shrinks with the text.
                        backgroundWidth = titleWidth * scale + backgroundView.paddingLeft + backgroundView.paddingRight
                        textColor = argbEvaluator.evaluate(interpolator.getInterpolation(positionOffset),
                                selectedTextColor,
                                normalTextColor) as Int
                        // This badge starts lifted by the full gap at offset 0 and settles at 0 by
                        // offset 1; the next tab's badge moves the other way.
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

                    // Bold switches on at the midpoint of the scale range. With scaleFactor 1.2
                    // the threshold is 1.1, so at offset 0.5 both neighbours (scale 1.1 each) are
                    // bold. At 0.6 only the next tab (1.12) is bold, while the old one (1.08) is
                    // not.
                    val boldScaleFactor = (scaleFactor - 1) / 2f + 1
                    textView.scaleX = scale
                    textView.scaleY = scale
                    textView.typeface = Typeface.create(
                            "sans-serif-medium",
                            if (scale >= boldScaleFactor) Typeface.BOLD else Typeface.NORMAL
                    )
                    textView.setTextColor(textColor)
                    countView.translationY = translationY
                    // Assigning layoutParams back requests a new layout for the changed width;
                    // changing the object alone would not.
                    val layoutParams = backgroundView.layoutParams
                    layoutParams.width = backgroundWidth.toInt()
                    backgroundView.layoutParams = layoutParams
                }
                i += 1
            }
        }
        // Reached only when the child at position is null, leaving nothing to center on.
        if (selectedView == null) {
            return
        }

        val lp = selectedView.layoutParams as ViewGroup.MarginLayoutParams
        val startMargin = MarginLayoutParamsCompat.getMarginStart(lp)
        val endMargin = MarginLayoutParamsCompat.getMarginEnd(lp)
        // measuredOffset is the selected tab's full footprint, its width plus both margins. At
        // offset exactly 0 or 1 the scroll shift is that footprint times the offset.
        val measuredOffset = startMargin + endMargin + selectedView.width
        var offset = (measuredOffset * positionOffset).toInt()
        // Between pages the shift uses the center-to-center distance to the next tab instead. For
        // widths 100 and 60 with 10px margins that is 50+10+10+30 = 100, so at offset 0.5 the
        // strip moves 50px. With no next child, only the selected tab's half counts.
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
        // The target puts the center of the selected footprint, moved by offset, at the middle of
        // this view. It starts from the tab's left minus its start margin plus both start
        // paddings, adds half the footprint, and subtracts half this view's width.
        scrollTo(measuredOffset / 2 - width / 2 + ViewCompat.getPaddingStart(this) + (selectedView.left + ViewCompat.getPaddingStart(selectedView) - startMargin + offset), 0)
    }
}
