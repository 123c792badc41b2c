/*
 * Detects the soft keyboard opening or closing by comparing the height given to this root layout
 * across measure passes. The first measured height becomes the baseline. Later changes equal to
 * the status bar height, or smaller than 80dp, are ignored. Larger changes tell
 * softKeyBoardChangeListener whether the view shrank, meaning the keyboard is shown, and by how
 * much. Measurement itself always passes the incoming spec through unchanged.
 */
package live.kuaidian.tv.view.switchkeyboard

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.widget.FrameLayout

import li.etc.skycommons.os.ScreenUtils

import kotlin.math.abs

class SwitchRootFrameLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) :
    FrameLayout(context, attributeSet, defStyle) {


    private val tag = "SwitchRootFrameLayout"
    private var lastHeight = -1
    private var statusBarHeight = 0

    var softKeyBoardChangeListener: ((isShow: Boolean, height: Int) -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Read once after inflation; it is used only to skip height changes that match the status
        // bar alone.
        statusBarHeight = ScreenUtils.getStatusBarHeight()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var newHeightMeasureSpec: Int = heightMeasureSpec
        val currentHeight = MeasureSpec.getSize(newHeightMeasureSpec);
        if (currentHeight >= 0) {
            if (lastHeight < 0) {
                lastHeight = currentHeight
            } else {
                val offset = lastHeight - currentHeight
                if (offset == 0) {
                    newHeightMeasureSpec = heightMeasureSpec;
                    super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
                    return
                }

                // This return leaves lastHeight unchanged, so the next comparison is still made
                // against the earlier baseline.
                if (abs(offset) == statusBarHeight) {
                    newHeightMeasureSpec = heightMeasureSpec;
                    super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
                    return
                }

                // The baseline moves before the 80dp filter, so a small change is absorbed here
                // and is not added to a later change.
                lastHeight = currentHeight;
                if (abs(offset).toFloat() < 80 * Resources.getSystem().displayMetrics.density) {
                    newHeightMeasureSpec = heightMeasureSpec;
                    super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
                    return
                }

                // For example, a baseline of 1920 and a new height of 1100 give an offset of 820,
                // so the listener gets (true, 820); growing back to 1920 gives (false, 820).
                if (offset > 0) {
                    softKeyBoardChangeListener?.invoke(true, abs(offset))
                } else {
                    softKeyBoardChangeListener?.invoke(false, abs(offset))
                }
            }
        }

        newHeightMeasureSpec = heightMeasureSpec;

        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
    }
}
