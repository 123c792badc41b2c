/*
 * Shows a horizontal list of episodes in the SeriesBinding2 recycler view and passes episode
 * clicks on to the owner's ChapterCallback. The adapter is created lazily on first use and then
 * kept, so setWatchStory works whether it is called before or after bind.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.detail.chapter

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.SeriesBinding2
import live.kuaidian.tv.model.story.StoryItem
import live.kuaidian.tv.ui.base.BaseContract
import live.kuaidian.tv.ui.collectiondetail.detail.adapter.ChapterAdapter
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator
import live.kuaidian.tv.view.recyclerview.c.SpaceItemDecoration

/**
 * 分集列表布局
 */
class GreenCollectionDetailChapterComponent(
    val callback: ChapterCallback
) : BaseContract.ComponentBinding<SeriesBinding2>() {

    /**
     * 接收用户点击事件的回调
     */
    interface ChapterCallback {

        /**
         * 点击某一集剧情
         */
        val storyClickListener: (StoryItem) -> Unit

        /**
         * 点击剧集链接
         */
        val seriesClickListener: View.OnClickListener

        /**
         * 点击更多按钮
         */
        val moreClickListener: View.OnClickListener
    }

    /**
     * 分集列表的适配器
     */
    val chapterAdapter by lazy {
        ChapterAdapter().apply {
            // Only clicks on released stories reach the owner. The callback is looked up on each
            // click, not copied when the adapter is built.
            releasedStoryClickListener = { item: StoryItem ->
                callback.storyClickListener(item)
            }
        }
    }

    override fun bind(viewBinding: SeriesBinding2, lifecycleOwner: LifecycleOwner) {
        super.bind(viewBinding, lifecycleOwner)
        viewBinding.recyclerView.apply {
            itemAnimator = ChapterItemAnimator()
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = chapterAdapter
            // The spacing is read through App.context rather than the recycler view's own context.
            addItemDecoration(SpaceItemDecoration(ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.mtrl_space_8)))
        }

    }

    /**
     * 设置当前播放的是那一集剧情
     */
    fun setWatchStory(watchStoryUuid: String?) {
        // Null is stored as given. The value is kept on the single lazy adapter, so it stays in
        // place if bind is called again.
        chapterAdapter.watchStoryUuid = watchStoryUuid
    }

}
