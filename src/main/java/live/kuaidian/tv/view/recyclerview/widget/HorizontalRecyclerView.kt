/*
 * Reports that it can scroll horizontally in either direction whatever its content or offset, so
 * parents that check before intercepting horizontal drags treat it as scrollable.
 */
package live.kuaidian.tv.view.recyclerview.widget

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

import live.kuaidian.tv.R

/**
 * @describe
 *      始终报告可以横向滚动
 */
class HorizontalRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.recyclerViewStyle
) : RecyclerView(context, attrs, defStyleAttr) {

    override fun canScrollHorizontally(direction: Int): Boolean {
        return true
    }
}
