/*
 * Reports on every scroll whether the list has moved far enough from its top, comparing the offset
 * with the mtrl_space_64 dimension in pixels.
 */
package live.kuaidian.tv.ui.discuss.detail.header

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import li.etc.skycommons.view.ViewUtils

import live.kuaidian.tv.App
import live.kuaidian.tv.R

class ScrollToggleListener(private val toggleShowCallback: (isShow: Boolean) -> Unit) : RecyclerView.OnScrollListener() {
    private val scrollThreshold = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.mtrl_space_64)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Requires a LinearLayoutManager; any other manager makes this cast throw.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        // With item 0 first, delta is minus child.top, the pixels of it scrolled off. For a
        // threshold of 168, a top of -200 gives 200 (true) and a top of -50 gives 50 (false). A
        // later first item counts as past the threshold; no position (-1) counts as 0.
        val delta = when {
            firstVisibleItemPosition == 0 -> {
                val child = layoutManager.findViewByPosition(firstVisibleItemPosition)
                if (child != null) {
                    firstVisibleItemPosition * child.height - child.top
                } else {
                    0
                }
            }
            firstVisibleItemPosition > 0 -> {
                scrollThreshold
            }
            else -> 0
        }
        toggleShowCallback.invoke(delta >= scrollThreshold)
    }
}
