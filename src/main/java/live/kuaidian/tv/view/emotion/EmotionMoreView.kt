/*
 * Shows how many extra emotions there are, in a count view inflated from item_emotion_more_view.
 */
package live.kuaidian.tv.view.emotion

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import live.kuaidian.tv.R

class EmotionMoreView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {
    private val countView =
        LayoutInflater.from(context).inflate(R.layout.item_emotion_more_view, this, true)
            .findViewById<TextView>(R.id.count_view)

    /**
     * 设置多余表情数量
     */
    fun setCount(count: Long) {
        // Counts above 999 are capped: 1000 shows "999+", while 999 shows "999".
        countView.text = if (count > 999) "999+" else count.toString()
    }

}
