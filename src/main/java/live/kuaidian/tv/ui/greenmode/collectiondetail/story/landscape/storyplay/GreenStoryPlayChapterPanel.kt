/*
 * Landscape chapter panel that lists the collection's chapters in a four-column grid and marks the
 * one being watched. It reads chapters from the repository exposed by the host activity. Taps on
 * released stories go to the shared CollectionViewModel's storyChangeEvent, and the panel follows
 * apiStoryChanged to update the watched uuid. Tapping the panel background closes it through the
 * activity's back press.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.story.landscape.storyplay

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
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository.Chapter
import live.kuaidian.tv.ui.collectiondetail.detail.adapter.ChapterAdapter
import live.kuaidian.tv.ui.collectiondetail.style.DetailDecor
import live.kuaidian.tv.ui.greenmode.collectiondetail.CollectionRepository
import live.kuaidian.tv.ui.greenmode.collectiondetail.CollectionViewModel
import live.kuaidian.tv.ui.greenmode.collectiondetail.story.StoryViewModel
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator
import live.kuaidian.tv.view.recyclerview.c.GridSpacingDecoration

class GreenStoryPlayChapterPanel : BaseFragment(R.layout.fragment_green_story_play_chapter_panel) {

    private val viewBinding by viewBinding(ChapterListBinding::bind)

    private val activityViewModel by activityViewModels<CollectionViewModel>()
    /**
     * Scoped to the parent fragment, so this panel must be hosted inside one and shares that
     * fragment's StoryViewModel.
     */
    private val storyViewModel by viewModels<StoryViewModel>(ownerProducer = ::requireParentFragment)

    private val chapterAdapter by lazy {
        ChapterAdapter().apply {
            releasedStoryClickListener = {
                activityViewModel.storyChangeEvent.setValue(it)
            }
        }
    }
    /**
     * Read from the application context when the fragment is constructed, before any view exists.
     */
    private val spacingSmall = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.mtrl_space_8)
    private val spacingLarge = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.mtrl_space_12)
    private val spanCount = 4

    private lateinit var repository: CollectionRepository

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host activity must implement CollectionRepository.RepositoryAware, otherwise this
        // cast throws.
        repository = (requireActivity() as CollectionRepository.RepositoryAware).repository

        ViewAnimations.setInsetsListener(viewBinding.root) { v, insets ->
            val paddingInsets = DetailDecor.getPaddingInsets(v, insets)
            v.setPadding(
                    paddingInsets.left,
                    paddingInsets.top,
                    paddingInsets.right,
                    paddingInsets.bottom
            )
        }
        viewBinding.root.run {
            background = DetailDecor.defaultBackground
            setOnClickListener(::onBackClick)
        }
        viewBinding.chapterRecyclerView.run {
            itemAnimator = ChapterItemAnimator()
            layoutManager = GridLayoutManager(view.context, spanCount)
            adapter = chapterAdapter
            addItemDecoration(
                    GridSpacingDecoration.SpacingDecorationBuilder()
                            .custom(spanCount, spacingLarge, spacingSmall)
                            .decoration
            )
        }
        // Without a watched story, fall back to the first chapter if it is a released story
        val watchStoryUuid = repository.lastWatchStoryUuid ?: run {
            // Only a released story at index 0 counts; an empty list or another chapter type
            // leaves the uuid null, so no story is given as watched.
            val lastReleasedStory = repository.chapterList.firstOrNull() as? Chapter.ReleasedStory

            lastReleasedStory?.data?.uuid
        }
        // The watched uuid is assigned before the items so it is already in place when the adapter
        // receives the list.
        applyWatchStory(watchStoryUuid)
        chapterAdapter.setItems(repository.chapterList)
        // Tied to the view lifecycle, so updates stop once the view is destroyed; a null uuid is
        // forwarded to the adapter unchanged.
        activityViewModel.apiStoryChanged.observe(viewLifecycleOwner, ::onStoryChanged)
        // Set each time the view is created, on the view model shared with the parent fragment.
        storyViewModel.cleanMode.value = true
    }

    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    private fun onStoryChanged(uuid: String?) {
        applyWatchStory(uuid)
    }

    private fun applyWatchStory(watchStoryUuid: String?) {
        chapterAdapter.watchStoryUuid = watchStoryUuid
    }
}
