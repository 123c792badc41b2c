/*
 * Builds a text-only tab layout on f that cross-fades tab text colors while paging and can append
 * a styled suffix to a tab title. The override of a runs the parent's version first, then recolors
 * each TextView child of a between the default and selected-state colors taken from e.
 * setPageTitle rebuilds a tab's text from the adapter's page title on every call, so repeated
 * calls replace the suffix rather than stacking it.
 */
package live.kuaidian.tv.view.tablayout

import android.animation.ArgbEvaluator
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.util.AttributeSet
import android.view.animation.Interpolator
import android.widget.TextView
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.viewpager.widget.PagerAdapter
import com.c.a.f

class TvTextTabLayout @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) : f(context, attributeSet, defStyleAttr) {

    /**
     * Blends two ARGB colors; fed by the FastOutSlowIn curve, so color changes ease instead of
     * following the offset linearly.
     */
    protected val argbEvaluator = ArgbEvaluator()
    protected val interpolator: Interpolator = FastOutSlowInInterpolator()

    /**
     * With the two offsets below, this widens the bounds the View framework uses for fading edges
     * past the padding. Subtracting paddingLeft on the left and adding paddingRight on the right
     * makes both reach the view's edges.
     */
    override fun isPaddingOffsetRequired(): Boolean {
        return true
    }

    override fun getLeftPaddingOffset(): Int {
        return -paddingLeft
    }

    override fun getRightPaddingOffset(): Int {
        return paddingRight
    }

    override fun a(position: Int, positionOffset: Float) {
        super.a(position, positionOffset)
        val childCount = a.childCount
        if (childCount == 0 || position < 0 || position >= childCount) {
            return
        }

        val defaultColor = e.defaultColor
        // With no entry for state_selected, the default color is returned, and every tab then
        // keeps the same color.
        val selectedColor = e.getColorForState(intArrayOf(android.R.attr.state_selected), e.defaultColor)
        if (childCount > 0) {
            var i = 0
            while (i < childCount) {
                val child = a.getChildAt(i)
                if (child is TextView) {
                    // At offset 0 the tab at position shows the selected color and the next the
                    // default; by offset 1 they have swapped. Children that aren't TextViews are
                    // left unchanged.
                    val textColor = if (i == position) {
                        argbEvaluator.evaluate(interpolator.getInterpolation(positionOffset), selectedColor, defaultColor) as Int
                    } else if (i == position + 1) {
                        argbEvaluator.evaluate(interpolator.getInterpolation(positionOffset), defaultColor, selectedColor) as Int
                    } else {
                        defaultColor
                    }
                    child.setTextColor(textColor)
                }
                i += 1
            }
        }
    }

    fun setPageTitle(position: Int, title: String?) {
        var adapter: PagerAdapter? = null
        if (isInEditMode) {
            adapter = com.c.a.b.a() as PagerAdapter?
        } else {
            adapter = q.adapter
        }
        if (adapter == null) {
            return
        }

        // A null or empty title changes nothing, so any suffix set earlier stays on the tab.
        if (title != null && !title.isEmpty()) {
            val pageTitle = adapter.getPageTitle(position)?: ""
            val child = a.getChildAt(position)
            if (child !is TextView) {
                return
            }
            // For page title "Feed" and title "12" the text becomes "Feed 12", with the span
            // covering indices 5 to 7, only the suffix. It carries a ScaleTextSpan built with
            // 0.625f and e's default color.
            val titleBuilder = SpannableStringBuilder()
            titleBuilder.append(pageTitle)
            titleBuilder.append(" ")
            val color = e.defaultColor
            val textSizeSpan = ScaleTextSpan(context, 0.625f, color)
            val spanStart = titleBuilder.length
            titleBuilder.append(title)
            val spanEnd = titleBuilder.length

            titleBuilder.setSpan(textSizeSpan, spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            val newTitle = SpannedString(titleBuilder)
            child.text = newTitle
        }
    }
}
