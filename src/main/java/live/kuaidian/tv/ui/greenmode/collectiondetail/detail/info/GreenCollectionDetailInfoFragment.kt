/*
 * Shows the chapter and introduction sections of a collection detail screen, driven by a
 * CollectionViewModel shared with the hosting activity. onViewCreated takes the repository from
 * the activity, binds both components to their sub-bindings, and then observes two view model
 * streams. A collection change redraws everything from the repository: description, series
 * position, count text, chapter list and highlighted story. A story change only moves the
 * highlight. Clicks go back out as view model events, or open ChapterListDialog.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.detail.info

import android.graphics.PointF
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import li.etc.skywidget.button.SkyButton
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.config.ConstantRepository
import live.kuaidian.tv.binding.ChapterIntroBinding
import live.kuaidian.tv.model.story.StoryItem
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository
import live.kuaidian.tv.ui.greenmode.collectiondetail.CollectionRepository
import live.kuaidian.tv.ui.greenmode.collectiondetail.CollectionViewModel
import live.kuaidian.tv.ui.greenmode.collectiondetail.dialog.ChapterListDialog
import live.kuaidian.tv.ui.greenmode.collectiondetail.detail.chapter.GreenCollectionDetailChapterComponent
import live.kuaidian.tv.ui.greenmode.collectiondetail.detail.introduction.GreenCollectionDetailIntroductionComponent

class GreenCollectionDetailInfoFragment : BaseFragment(R.layout.fragment_green_collection_detail_info) {
    /**
     * Activity-scoped, so the events posted here reach the activity and any sibling fragments
     * using the same model.
     */
    private val viewModel: CollectionViewModel by activityViewModels()

    /**
     * Inner so it can reach viewModel and the fragment's listener builders; each listener is
     * created once, when the callback is constructed.
     */
    inner class ChapterCallback : GreenCollectionDetailChapterComponent.ChapterCallback {
        override val seriesClickListener: View.OnClickListener = onSeriesClick()

        override val moreClickListener: View.OnClickListener = onMoreClick()

        override val storyClickListener: (item: StoryItem) -> Unit =
            { viewModel.storyChangeEvent.setValue(it) }
    }

    /**
     * Assigned in onViewCreated before any observer is registered, so the handlers can read it.
     */
    private lateinit var repository: CollectionRepository
    private val viewBinding: ChapterIntroBinding by viewBinding(ChapterIntroBinding::bind)

    /**
     * Built lazily on first use in onViewCreated and kept for the fragment's lifetime, so a
     * recreated view rebinds the same component.
     */
    private val chapterComponent by lazy {
        GreenCollectionDetailChapterComponent(ChapterCallback())
    }
    private val introductionComponent by lazy {
        GreenCollectionDetailIntroductionComponent()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the hosting activity does not implement RepositoryAware.
        repository = (requireActivity() as CollectionRepository.RepositoryAware).repository

        // Binding happens before observing so that a value delivered by the observers finds the
        // components already bound.
        chapterComponent.bind(viewBinding.chapterBinding, viewLifecycleOwner)
        introductionComponent.bind(viewBinding.introductionBinding, viewLifecycleOwner)
        viewModel.apiCollectionChanged.observe(viewLifecycleOwner) { this.onCollectionChanged(it) }
        viewModel.apiStoryChanged.observe(viewLifecycleOwner) { this.onStoryChanged(it) }
    }

    private fun onStoryChanged(initValue: String?) {
        chapterComponent.setWatchStory(initValue)
    }

    /**
     * The Boolean argument is ignored and all data is read from the repository; until the
     * collection is initialised the views stay as laid out.
     */
    private fun onCollectionChanged(initValue: Boolean?) {
        if (!repository.isCollectionInitialised()) return
        introductionComponent.viewBinding.let { introBinding ->
            val description = repository.collectionComposite.collection.desc
            // Both null and empty descriptions hide the whole introduction section.
            if (description.isNullOrEmpty()) {
                introBinding.root.visibility = View.GONE
            } else {
                introBinding.root.visibility = View.VISIBLE
                introBinding.expandableTextView.text = description
            }
        }

        chapterComponent.viewBinding.let { chapterBinding ->
            chapterBinding.root.visibility = if (ConstantRepository.constant.safeMode) View.GONE else View.VISIBLE
            val collection = repository.collectionComposite.collection
            val seriesCollectionUuids = repository.seriesCollectionUuids
                ?.takeIf { it.isNotEmpty() }
            // Position of this collection within its series, or -1 if it is not part of one
            val collectionIndex = seriesCollectionUuids?.indexOfFirst { uuid ->
                uuid == collection.uuid
            } ?: -1
            chapterBinding.seriesTitleView.let { seriesTitle ->
                if (collectionIndex >= 0) {
                    seriesTitle.text = App.context.getString(
                        R.string.collection_series_format,
                        collectionIndex + 1
                    )
                    SkyButton.applySecondIconResource(seriesTitle, R.drawable.v1_ic_arrow_down)
                    seriesTitle.isClickable = true
                    seriesTitle.setOnClickListener(chapterComponent.callback.seriesClickListener)
                } else {
                    // With no series the arrow icon is removed and the title neither holds a
                    // listener nor reacts to clicks.
                    seriesTitle.text = App.context.getString(R.string.collection_series_none)
                    SkyButton.applySecondIconDrawable(seriesTitle, null)
                    seriesTitle.setOnClickListener(null)
                    seriesTitle.isClickable = false
                }
            }
            chapterBinding.seriesDescView.let { seriesDesc ->
                val sb = if (collection.toBeContinued) {
                    App.context.getString(
                        R.string.collection_detail_released_count_format,
                        collection.releasedStoryCount
                    )
                } else {
                    App.context.getString(
                        R.string.collection_detail_total_count_format,
                        collection.totalStoryCount
                    )
                }
                // Non-empty update tips are appended after a full-width semicolon, giving "<count
                // text>；<tips>"; otherwise only the count text is shown.
                seriesDesc.text = collection.updateTips?.takeIf { it.isNotEmpty() }?.let {
                    sb + "；" + it
                } ?: sb
                seriesDesc.setOnClickListener(chapterComponent.callback.moreClickListener)
            }
            chapterComponent.chapterAdapter.setItems(repository.chapterList)
            // Falls back to the first chapter's story UUID only when that chapter is a
            // ReleasedStory; an empty list or any other chapter type yields null.
            val initStoryUuid = repository.lastWatchStoryUuid
                ?: repository.chapterList.firstOrNull().let { chapter ->
                    if (chapter is CollectionDetailRepository.Chapter.ReleasedStory) chapter.data?.uuid
                    else null
                }
            chapterComponent.setWatchStory(initStoryUuid)
        }
    }

    private fun onSeriesClick(): View.OnClickListener = View.OnClickListener {
        // Shows the series chapter list dialog in the parent fragment manager.
        DialogUtils.showDialog(ChapterListDialog(), ChapterListDialog::class.java, parentFragmentManager)
    }

    /**
     * Posts a CircularVisible with the flag true and the clicked view's on-screen center; for
     * example, a rect with left 100 and width 200 gives x = 100 + 200 / 2 = 200.
     */
    private fun onMoreClick(): View.OnClickListener = View.OnClickListener { view ->
        viewModel.chapterFragmentVisibleChanged.setValue(ViewAnimations.getScreenRect(view).let {
            CollectionViewModel.CircularVisible(
                true,
                PointF(it.left + it.width() / 2f, it.top + it.height() / 2f)
            )
        })
    }
}
