/*
 * Shows the story's chapters in a four-column grid as a panel over the landscape player, reading
 * the chapter list and last watched story from the repository the host activity exposes. Tapping a
 * released story posts it to the activity-scoped view model's storyChangeEvent, and each uuid
 * emitted on apiStoryChanged moves the watched-story marker. The panel shares StoryDetailViewModel
 * with its parent fragment and sets its cleanMode to true once the view is built.
 */
package live.kuaidian.tv.ui.collectiondetail.story.landscape.storyplay

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewUtils
import li.etc.skycommons.view.ViewAnimations
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ChapterListBinding
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository
import live.kuaidian.tv.ui.collectiondetail.CollectionViewModel
import live.kuaidian.tv.ui.collectiondetail.detail.adapter.ChapterAdapter
import live.kuaidian.tv.ui.collectiondetail.story.StoryDetailViewModel
import live.kuaidian.tv.ui.collectiondetail.style.DetailDecor
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator
import live.kuaidian.tv.view.recyclerview.c.GridSpacingDecoration

class StoryPlayChapterPanel : BaseFragment(R.layout.fragment_story_play_chapter_panel) {

    private val activityViewModel: CollectionViewModel by activityViewModels()

    private val viewBinding: ChapterListBinding by viewBinding(ChapterListBinding::bind)

    /**
     * Scoped to the parent fragment, so the panel and its parent share one cleanMode;
     * requireParentFragment throws if the panel is not hosted inside a fragment.
     */
    private val storyViewModel: StoryDetailViewModel by viewModels(ownerProducer = ::requireParentFragment)

    private lateinit var repository: CollectionDetailRepository

    /**
     * The click callback only forwards the clicked story to the activity view model; the marker
     * moves later, when apiStoryChanged emits.
     */
    private val chapterAdapter by lazy {
        ChapterAdapter().also {
            it.releasedStoryClickListener = { story ->
                activityViewModel.storyChangeEvent.setValue(story)
            }
        }
    }

    private var smallSpacing =
        ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.mtrl_space_8)
    private var largeSpacing =
        ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.mtrl_space_12)
    private var spanCount = 4

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws ClassCastException if the activity does not implement RepositoryHolder; must run
        // before the chapter list and last-watched uuid are read below.
        repository = (requireActivity() as CollectionDetailRepository.RepositoryHolder).repository

        ViewAnimations.setInsetsListener(viewBinding.root) { targetView, windowInsetsCompat ->
            val padding = DetailDecor.getPaddingInsets(targetView, windowInsetsCompat)
            targetView.setPadding(padding.left, padding.top, padding.right, padding.bottom)
        }
        viewBinding.root.background = DetailDecor.defaultBackground
        // Clicks on the root view that children do not consume close the panel through the
        // activity's back handling.
        viewBinding.root.setOnClickListener { requireActivity().onBackPressed() }

        viewBinding.chapterRecyclerView.run {
            itemAnimator = ChapterItemAnimator()
            layoutManager = GridLayoutManager(view.context, spanCount)
            adapter = chapterAdapter
            addItemDecoration(
                GridSpacingDecoration.SpacingDecorationBuilder()
                    .custom(spanCount, largeSpacing, smallSpacing)
                    .decoration
            )
        }

        // mark the last watched story, or the first released one when nothing was watched yet
        updateWatchStory(
            repository.lastWatchStoryUuid
                ?: (repository.chapterList.firstOrNull() as? CollectionDetailRepository.Chapter.ReleasedStory)?.data?.uuid
        )
        chapterAdapter.setItems(repository.chapterList)

        // Tied to viewLifecycleOwner, so a recreated view does not stack a second observer.
        activityViewModel.apiStoryChanged.observe(viewLifecycleOwner) { uuid ->
            updateWatchStory(uuid)
        }

        storyViewModel.cleanMode.value = true
    }

    /**
     * Gets null when nothing was watched and the first chapter is not a ReleasedStory or the list
     * is empty.
     */
    private fun updateWatchStory(uuid: String?) {
        chapterAdapter.watchStoryUuid = uuid
    }
}
