/*
 * Shows all of a collection's chapters in a grid under a header giving the series position and
 * story count, and marks the story being watched. Column count and spacing are worked out once at
 * construction from the screen width. onViewCreated takes the repository from the host activity,
 * builds the grid and then watches two events on the activity-wide view model. A collection change
 * rebuilds the header and the adapter from the repository, while a story change only moves the
 * mark. Taps on released stories and the close button send events back through that same view
 * model.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.chapter

import android.graphics.PointF
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.SeriesBinding
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository
import live.kuaidian.tv.ui.collectiondetail.CollectionViewModel
import live.kuaidian.tv.ui.collectiondetail.detail.adapter.ChapterAdapter
import live.kuaidian.tv.ui.collectiondetail.dialog.CollectionSeriesDialog
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator
import live.kuaidian.tv.view.recyclerview.c.GridSpacingDecoration

class CollectionDetailChapterFragment : BaseFragment(R.layout.fragment_collection_detail_chapter) {

    /**
     * Assigned at the start of onViewCreated, before any observer is registered, so the callbacks
     * can read it.
     */
    private lateinit var repository: CollectionDetailRepository

    /**
     * Scoped to the activity, so these events are shared with whatever else the activity hosts.
     */
    private val viewModel: CollectionViewModel by activityViewModels()

    private val viewBinding by viewBinding(SeriesBinding::bind)

    private val chapterAdapter by lazy {
        ChapterAdapter().apply {
            releasedStoryClickListener = { viewModel.storyChangeEvent.setValue(it) }
        }
    }

    /**
     * Default gap, kept if no column count in the init loop fits.
     */
    private var itemSpacing = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.mtrl_space_8)

    private var spanCount = 6

    init {
        // Pick the largest column count (10 down to 4) whose resulting spacing fits the allowed range
        val itemMinSize = ViewUtils.dpToPx(50f)
        val itemMinSpacing = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.mtrl_space_4)
        val itemMaxSpacing = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.mtrl_space_12)
        val contentWidth =
            App.screenWidth - ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_14) * 2
        for (count in 10 downTo 4) {
            // +0.5 then toInt rounds non-negative gaps to the nearest pixel. For example, with
            // contentWidth 1000 and itemMinSize 150: count 7 gives -6 and fails, while count 6
            // gives 17.17 → 17, which is kept when 17 is above the min and below the max.
            val spacing = ((contentWidth - itemMinSize * count).toFloat() / count + 0.5F).toInt()
            if (spacing in (itemMinSpacing + 1) until itemMaxSpacing) {
                spanCount = count
                itemSpacing = spacing
                break
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host activity must implement RepositoryHolder, or this cast throws.
        repository = (requireActivity() as CollectionDetailRepository.RepositoryHolder).repository

        screenTrackProperties["collection_uuid"] = repository.collectionUuid

        viewBinding.run {
            closeView.setOnClickListener(::onChapterListClick)
            recyclerView.run {
                itemAnimator = ChapterItemAnimator()
                // The decoration below uses the same spanCount and itemSpacing, with v1_space_14
                // as the edge inset, matching the margin removed from contentWidth in init.
                layoutManager = GridLayoutManager(requireContext(), spanCount)
                adapter = chapterAdapter
                addItemDecoration(
                    GridSpacingDecoration.SpacingDecorationBuilder()
                        .custom(spanCount, itemSpacing, ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_14))
                        .decoration
                )
            }
        }

        // Tied to the view lifecycle, so updates stop once the view is destroyed.
        viewModel.apiStoryChanged.observe(viewLifecycleOwner, ::onStoryUuidChanged)
        viewModel.apiCollectionChanged.observe(viewLifecycleOwner, ::onCollectionChanged)
    }

    private fun onChapterListClick(view: View) {
        // The hide event carries the close button's on-screen centre; for example, left 100 and
        // width 40 give x = 120.
        viewModel.chapterFragmentVisibleChanged.setValue(CollectionViewModel.CircularVisible(
            visible = false,
            centerPoint = ViewAnimations.getScreenRect(view).let {
                PointF(
                    it.left + it.width() / 2.toFloat(),
                    it.top + it.height() / 2.toFloat()
                )
            }
        ))
    }

    private fun onSeriesClick(view: View) {
        DialogUtils.showDialog(CollectionSeriesDialog(), CollectionSeriesDialog::class.java, parentFragmentManager)
    }

    private fun setWatchStoryUuid(watchStoryUuid: String?) {
        chapterAdapter.watchStoryUuid = watchStoryUuid
    }

    private fun onStoryUuidChanged(storyUuid: String?) {
        setWatchStoryUuid(storyUuid)
    }

    /**
     * Checks the repository's own isCollectionInitialised flag rather than the argument, and does
     * nothing until the collection is loaded.
     */
    private fun onCollectionChanged(initialized: Boolean) {
        if (!repository.isCollectionInitialised) return

        val collection = repository.collectionComposite.collection

        // The result is -1 when the uuid list is null or empty or lacks this collection; index 2
        // shows as series 3.
        val collectionIndex = repository.seriesCollectionUuids
            ?.takeUnless { it.isEmpty() }
            ?.indexOfFirst { collection.uuid == it } ?: -1

        viewBinding.seriesTitleView.run {
            // Only a collection found in the series gets the arrow icon and opens the series
            // dialog on tap; otherwise the header is made inert.
            if (collectionIndex >= 0) {
                text = App.context.getString(
                    R.string.collection_series_format,
                    collectionIndex + 1
                )
                setIcon2(R.drawable.v1_ic_arrow_down)
                isClickable = true
                setOnClickListener(::onSeriesClick)
            } else {
                text = App.context.getString(R.string.collection_series_none)
                setIcon2(null)
                setOnClickListener(null)
                isClickable = false
            }
        }

        // An ongoing collection shows its released count, and a finished one shows its total
        // count.
        val countTips = if (collection.toBeContinued) {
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

        // An empty updateTips counts as absent, so countTips then shows alone.
        val updateTips = collection.updateTips?.takeUnless { it.isEmpty() }

        viewBinding.seriesDescView.text = updateTips
            ?.let { "$countTips；$it" } ?: countTips

        // The mark goes to lastWatchStoryUuid; failing that, to the first chapter only if it is a
        // ReleasedStory, else to null.
        chapterAdapter.setItems(repository.chapterList)
        setWatchStoryUuid(
            repository.lastWatchStoryUuid
                ?: repository.chapterList.firstOrNull()
                    ?.let { (it as? CollectionDetailRepository.Chapter.ReleasedStory)?.data?.uuid }
        )
    }
}
