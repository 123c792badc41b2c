/*
 * Shows the search history as wrapping rows of entries under a title with a clear-all button.
 * Taps, single removals and clear-all go to the HistoryCallback given at construction. bind must
 * run before showHistory or hideHistory, since both use its viewBinding. A caller diffs new data
 * against the list from getHistoryAdapterList, then passes the new list and the diff to
 * showHistory.
 */
package live.kuaidian.tv.ui.search.recommend.component

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import live.kuaidian.tv.App
import live.kuaidian.tv.binding.RecommendListBinding
import live.kuaidian.tv.ui.base.BaseContract
import live.kuaidian.tv.ui.search.history.SearchHistoryAdapter
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator

/**
 * 智能搜索历史记录面板组件
 *
 * @param callback 历史记录操作回调
 */
class SearchRecommendHistoryComponent(private val callback: HistoryCallback) :
    BaseContract.ComponentBinding<RecommendListBinding>() {
    /**
     * Created on first use. Clicks and removals pass the entry's text to the callback.
     */
    private val adapter by lazy {
        SearchHistoryAdapter().apply {
            onClickHistoryListener = {
                callback.onClickListener(it)
            }
            onRemoveHistoryListener = {
                callback.onRemoveListener(it)
            }
        }
    }

    override fun bind(viewBinding: RecommendListBinding, lifecycleOwner: LifecycleOwner) {
        super.bind(viewBinding, lifecycleOwner)
        with(viewBinding.recyclerView) {
            itemAnimator = ChapterItemAnimator()
            isNestedScrollingEnabled = false
            // Rows wrap, so entries flow left to right over as many lines as needed. With nested
            // scrolling off, the list does not take nested scroll events itself.
            layoutManager = FlexboxLayoutManager(App.context, FlexDirection.ROW, FlexWrap.WRAP)
            adapter = this@SearchRecommendHistoryComponent.adapter
        }
        viewBinding.delete.setOnClickListener(::onRemoveAllClicked)
    }

    private fun onRemoveAllClicked(view: View) {
        callback.onRemoveAllListener()
    }

    /**
     * 展示历史记录面板并刷新数据
     *
     * @param historyData 历史记录数据集合
     * @param diff 历史记录差异结果
     */
    fun showHistory(historyData: List<Pair<String, Int>>, diff: DiffUtil.DiffResult) {
        // An empty list only hides the panel. The adapter keeps its old entries, so the next diff
        // is still computed against them.
        if (historyData.isEmpty()) {
            hideHistory()
            return
        }
        viewBinding.titleLayout.visibility = View.VISIBLE
        viewBinding.recyclerView.visibility = View.VISIBLE
        adapter.replaceData(historyData, diff)
        // No scroll back to the first entry: the list doesn't scroll, and FlexboxLayoutManager binds
        // an entry added in front twice when a scroll is pending.
    }

    /**
     * 获取历史记录数据集合
     *
     * @return 历史记录数据集合
     */
    fun getHistoryAdapterList(): List<Pair<String, Int>> {
        // Current adapter contents, used as the old side of the next diff.
        return adapter.getList()
    }

    /**
     * 隐藏历史记录面板
     *
     */
    fun hideHistory() {
        viewBinding.recyclerView.visibility = View.GONE
        viewBinding.titleLayout.visibility = View.GONE
    }

    /**
     * 历史记录回调
     */
    interface HistoryCallback {
        /**
         * 清空所有历史记录回调
         */
        val onRemoveAllListener: () -> Unit
        /**
         * 移除单个历史记录回调
         */
        val onRemoveListener: (String) -> Unit
        /**
         * 点击历史记录回调
         */
        val onClickListener: (String) -> Unit
    }
}
