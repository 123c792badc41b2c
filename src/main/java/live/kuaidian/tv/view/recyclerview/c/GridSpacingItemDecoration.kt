/*
 * Sets feed item offsets by view type, where the view types are layout resource ids. Load-state
 * rows get only a top gap and the banner gets none. Portrait ads and collections sit in a
 * staggered grid and share side gaps by span index, and every other type gets full side gaps plus
 * a bottom gap. Items at positions 0 and 1 are pushed below the status bar and tab layout whenever
 * hasBanner() returns false, and the lambda is called again on every offset pass.
 */
package live.kuaidian.tv.view.recyclerview.c

import android.graphics.Rect
import android.os.Build
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import li.etc.skycommons.os.ScreenUtils
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R

/**
 * Feed流Item的Decoration
 */
class GridSpacingItemDecoration(private val spanCount: Int = 2, private val hasBanner: () -> Boolean) : RecyclerView.ItemDecoration() {

    // 底部间距
    private var bottomSpacing = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_20)
    // 顶部间距
    private var topSpacing = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_10)
    // 瀑布流Item底部间距
    private var bannerBottomSpacing = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.mtrl_space_4)
    // 左右间距
    private val sideSpacing = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_14)
    // 状态栏高度
    private val statusBarHeight =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ScreenUtils.getStatusBarHeight() else 0
    // Tab高度
    private val tabLayoutHeight = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.tab_layout_height)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val holder = parent.findContainingViewHolder(view) ?: return
        when (holder.itemViewType) {
            R.layout.item_loadstate_loading_view, R.layout.item_loadstate_error_view -> {
                outRect.left = 0
                outRect.right = 0
                outRect.top = topSpacing
                outRect.bottom = 0
            }
            R.layout.item_feed_ad_protrait, R.layout.item_feed_collection -> {
                val position = holder.bindingAdapterPosition
                // The cast requires StaggeredGridLayoutManager params and throws
                // ClassCastException for any other layout manager.
                var spanIndex =
                    (holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).spanIndex % spanCount
                if (position in 0..1 && !hasBanner()) {
                    // Adds to whatever top outRect already holds rather than assigning it.
                    outRect.top += statusBarHeight + tabLayoutHeight
                } else {
                    outRect.top = topSpacing
                }
                // With spanCount 2 and sideSpacing 14, span 0 gets left 14 and right 7, and span 1
                // gets left 7 and right 14, so the middle gap matches the outer edges.
                outRect.left =
                    sideSpacing - spanIndex * sideSpacing / spanCount
                outRect.right = (spanIndex + 1) * sideSpacing / spanCount
                outRect.bottom = bannerBottomSpacing
            }
            R.layout.item_feed_banner -> {
                outRect.left = 0
                outRect.right = 0
                outRect.top = 0
                outRect.bottom = 0
            }
            else -> {
                val position = holder.bindingAdapterPosition
                if (position in 0..1 && !hasBanner()) {
                    outRect.top += statusBarHeight + tabLayoutHeight
                } else {
                    outRect.top = topSpacing
                }
                outRect.bottom = bottomSpacing
                // Types outside the grid take the full side gap on both sides instead of a shared
                // split.
                outRect.left = sideSpacing
                outRect.right = sideSpacing
            }
        }
    }
}
