/*
 * A panel container whose visibility is settled during measurement from the hidden flag. Each
 * measure pass forces GONE with a zero size when hidden is set, or VISIBLE otherwise, and reports
 * that value to visibilityListener. Calling setVisibility with VISIBLE clears hidden, so the next
 * measure does not hide the panel again.
 */
package live.kuaidian.tv.view.switchkeyboard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class SwitchPanelFrameLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) :
    FrameLayout(context, attributeSet, defStyle) {


    @JvmField
    var hidden = false
    var visibilityListener: ((Int) -> Unit)? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var newWidth = widthMeasureSpec
        var newHeight = heightMeasureSpec

        if (hidden) {
            // This runs on every measure pass, so the listener can receive the same value many
            // times in a row.
            visibilityListener?.invoke(View.GONE)
            super.setVisibility(GONE)
            // Exact zero specs make the panel take no space in this pass even before GONE is
            // applied by the parent.
            newWidth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY)
            newHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY)
        } else {
            visibilityListener?.invoke(View.VISIBLE)
            super.setVisibility(VISIBLE)
        }
        super.onMeasure(newWidth, newHeight)
    }

    val isVisible
        get() = !hidden

    override fun setVisibility(visibility: Int) {
        if (visibility == View.VISIBLE) {
            hidden = false
        }
        super.setVisibility(visibility)
        visibilityListener?.invoke(visibility)
    }

}
