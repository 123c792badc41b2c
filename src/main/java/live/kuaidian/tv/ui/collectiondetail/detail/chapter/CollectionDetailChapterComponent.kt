/*
 * Shows a collection's chapters as a horizontal list inside a view binding supplied through bind,
 * and passes taps on released stories to the owner's ChapterListener. The adapter is created on
 * first use, so setWatchStoryUuid may run before or after bind and either way feeds the same
 * adapter.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.chapter

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.SeriesBinding2
import live.kuaidian.tv.model.story.StoryItem
import live.kuaidian.tv.ui.base.BaseContract
import live.kuaidian.tv.ui.collectiondetail.detail.adapter.ChapterAdapter
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator
import live.kuaidian.tv.view.recyclerview.c.SpaceItemDecoration

class CollectionDetailChapterComponent(val callback: ChapterListener) :
        BaseContract.ComponentBinding<SeriesBinding2>() {

    /**
     * Built lazily on first access from bind or setWatchStoryUuid, so both always work on one
     * instance; each released-story tap goes straight to callback.storyClickListener.
     */
    val chapterAdapter by lazy {
        ChapterAdapter().apply {
            releasedStoryClickListener = { callback.storyClickListener(it) }
        }
    }

    /**
     * The base bind runs first; then the list gets its animator, a non-reversed horizontal layout,
     * the shared adapter and a fixed 8-space gap between items.
     */
    override fun bind(viewBinding: SeriesBinding2, lifecycleOwner: LifecycleOwner) {
        super.bind(viewBinding, lifecycleOwner)
        viewBinding.recyclerView.run {
            itemAnimator = ChapterItemAnimator()
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = chapterAdapter
            addItemDecoration(
                SpaceItemDecoration(
                    ViewUtils.getDimensionPixelSizeById(
                        App.context,
                        R.dimen.mtrl_space_8
                    )
                )
            )
        }
    }

    /**
     * Null is passed through unchanged to the adapter.
     */
    fun setWatchStoryUuid(watchStoryUuid: String?) {
        chapterAdapter.watchStoryUuid = watchStoryUuid
    }

    /**
     * The host supplies these handlers.
     */
    interface ChapterListener {

        val storyClickListener: (StoryItem) -> Unit

        val seriesClickListener: View.OnClickListener

        val moreClickListener: View.OnClickListener
    }
}
