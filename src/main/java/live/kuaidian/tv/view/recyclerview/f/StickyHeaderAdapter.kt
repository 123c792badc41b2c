/*
 * 滑动监听器：把 RecyclerView 外部的一个独立 header 视图显示、隐藏并定位，使其跟随当前所在的 section。每次滚动都取第一个可见 holder，它必须由
 * bindingAdapterClass 类型的 adapter 绑定，然后向前查找最近的 sectionViewType 行。当 section 行本身完整可见时隐藏 header；当下一个
 * section 靠近时，把 header 向上推。必须先调用 updateSectionLayout，否则每次更新都直接返回。
 */
package live.kuaidian.tv.view.recyclerview.f

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * 悬停 header 的滑动监听器
 */
class StickyHeaderAdapter<Section : Any> constructor(
    private val sectionViewType: Int,
    private val bindingAdapterClass: Class<Section>,
) : RecyclerView.OnScrollListener() {
    /**
     * 参数是 section 在其 binding adapter 内的位置。只要第一个可见项位于某个 section 上或之后就会触发，滚动时会重复触发。
     */
    var onStickyChangeListener: ((Int) -> Unit)? = null
    /**
     * 在 updateSectionLayout 调用前为 null，此时 updateStickyState 不做任何事。
     */
    private var stickyView: View? = null
    /**
     * 为 false 时 header 始终可见，不做推移，只回调监听器。
     */
    private var hidden = true
    /** StickyHeaderAdapter初始时，为隐藏header */
    fun updateSectionLayout(sectionLayout: View, hidden: Boolean = true) {
        stickyView = sectionLayout
        this.hidden = hidden
        // 立即设置可见性，使 header 在第一次滚动事件之前就处于正确状态。
        if (hidden) {
            stickyView?.visibility = View.INVISIBLE
        } else {
            stickyView?.visibility = View.VISIBLE
        }
    }

    /**
     * 两种滚动回调都走同一个更新逻辑，所以状态在惯性滚动停止时也会刷新。
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) = updateStickyState(recyclerView)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = updateStickyState(recyclerView)

    private fun updateStickyState(view: RecyclerView) {
        val layoutManager = view.layoutManager ?: return
        val layout = stickyView ?: return
        val firstVisibleHolder = findFirstVisibleHolder(view, layoutManager)

        if (firstVisibleHolder == null) {
            layout.visibility = View.INVISIBLE
            return
        }

        val itemAdapter = firstVisibleHolder.bindingAdapter

        // 第一个可见项属于其他 adapter 时，直接隐藏 header。
        if (itemAdapter == null || !bindingAdapterClass.isInstance(itemAdapter)) {
            layout.visibility = View.INVISIBLE
            return
        }

        // 使用 binding adapter 内的位置，因为 findSectionPosition 按该 adapter 自己的索引查询 view type。
        val firstVisiblePosition = firstVisibleHolder.bindingAdapterPosition
        val sectionPosition = findSectionPosition(itemAdapter, firstVisiblePosition)

        //直接显示
        if (!hidden) {
            if (firstVisiblePosition >= sectionPosition && sectionPosition != RecyclerView.NO_POSITION) {
                onStickyChangeListener?.invoke(sectionPosition)
            }
            layout.visibility = View.VISIBLE
            return
        }

        //同时满足以下条件时显示
        //1. 如果visibleHolder等于或大于 sectionPosition
        //2. sectionPosition 存在
        val isInvisible = !(
                firstVisiblePosition >= sectionPosition &&
                        sectionPosition != RecyclerView.NO_POSITION
                )

        if (isInvisible) {
            "隐藏 firstVisiblePosition = $firstVisiblePosition, sectionPosition = $sectionPosition "
            layout.visibility = View.INVISIBLE
        } else {
            onStickyChangeListener?.invoke(sectionPosition)
            // 例如 itemView.top 为 0、view.top 为 0 时，section 行视为完整可见，header 被隐藏。
            val sectionColumnTopInParent = firstVisibleHolder.itemView.top
            val recyclerTop = view.top

            //同时满足以下条件
            //1. firstVisiblePosition 等于 sectionPosition
            //2. section 所在 item 的顶部不高于 RecyclerView 的顶部
            val iaSectionView = firstVisiblePosition == sectionPosition
                    && sectionColumnTopInParent >= recyclerTop

            if (iaSectionView) {
                // section 本身完整可见，隐藏悬停 header
                layout.translationY = 0F
                layout.visibility = View.INVISIBLE
            } else {
                layout.visibility = View.VISIBLE

                // findViewHolderForAdapterPosition 需要整体 adapter 的位置，所以这里用 absoluteAdapterPosition
                // 加 1。
                val nextHolder =
                    view.findViewHolderForAdapterPosition(firstVisibleHolder.absoluteAdapterPosition + 1)

                var translationY = 0F
                if (nextHolder != null && isSectionHolder(nextHolder)) {
                    val sectionHeightWithMargin = layout.height
                    val nextHolderTopInParent = nextHolder.itemView.top

                    // 下一个 section 进入悬停 header 的范围时，将 header 向上推
                    if (nextHolderTopInParent <= sectionHeightWithMargin) {
                        // 例：header 高 100，下一个 section 顶部在 60，则 translationY = -40，header 底边正好贴住下一个
                        // section。
                        translationY = (nextHolderTopInParent - layout.height).toFloat()
                    }
                }
                // 当没有下一个 section 进入范围时为 0，之前的推移会被清除。
                layout.translationY = translationY
            }
        }
    }

    /**
     * 从 position 逐个向前扫描，每次滚动都是 O(n)。例：位置 0 是 section，1 到 3 是普通项；传入 3 时依次检查 3、2、1、0，返回 0。
     */
    private fun findSectionPosition(adapter: RecyclerView.Adapter<*>, position: Int): Int {
        if (position < 0) {
            return RecyclerView.NO_POSITION
        }

        var indexPosition = position
        while (indexPosition >= 0) {
            val itemViewType = adapter.getItemViewType(indexPosition)

            if (itemViewType == sectionViewType) {
                return indexPosition
            }
            indexPosition -= 1
        }

        return RecyclerView.NO_POSITION
    }

    private fun isSectionHolder(holder: RecyclerView.ViewHolder): Boolean {
        val itemAdapter = holder.bindingAdapter

        // 下一个 holder 必须来自同类 adapter 且类型是 section，才会触发推移。
        return bindingAdapterClass.isInstance(itemAdapter) &&
                holder.itemViewType == sectionViewType
    }

    companion object {
        private fun findFirstVisibleHolder(
            view: RecyclerView,
            manager: RecyclerView.LayoutManager,
        ): RecyclerView.ViewHolder? {
            // 其他类型的 LayoutManager 得到 NO_POSITION，header 因而被隐藏。
            val firstVisiblePosition = when (manager) {
                is GridLayoutManager -> {
                    manager.findFirstVisibleItemPosition()
                }
                is LinearLayoutManager -> {
                    manager.findFirstVisibleItemPosition()
                }
                is StaggeredGridLayoutManager -> {
                    // 取各列第一个可见位置的最小值。例：[4, 2] 得 2；若某列为 -1（NO_POSITION），结果为 -1，返回 null。
                    manager
                        .let { IntArray(it.spanCount).apply(it::findFirstVisibleItemPositions) }
                        .fold(Int.MAX_VALUE, Int::coerceAtMost)
                }

                else -> RecyclerView.NO_POSITION
            }
            // 即使位置有效，holder 也可能还未布局而为 null。
            return when (firstVisiblePosition) {
                RecyclerView.NO_POSITION -> null
                else -> view.findViewHolderForAdapterPosition(firstVisiblePosition)
            }
        }
    }
}
