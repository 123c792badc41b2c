/*
 * Shows a collection's chapter grid and series header, using a CollectionViewModel shared with the
 * host activity. At construction it picks a column count and gap from the screen width.
 * onViewCreated takes the repository from the activity, sets up the grid and observes the view
 * model's collection and watched-story events. Each collection update rebuilds the series title,
 * the count text and the chapter list, then marks a story to highlight. Taps leave through view
 * model events: released chapters go to storyChangeEvent, and the close button posts a hide
 * request.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.detail.chapter

import android.graphics.PointF
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import li.etc.skycommons.view.ViewUtils
import li.etc.skywidget.button.SkyButton
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.SeriesDialogBinding
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository
import live.kuaidian.tv.ui.collectiondetail.detail.adapter.ChapterAdapter
import live.kuaidian.tv.ui.greenmode.collectiondetail.CollectionRepository
import live.kuaidian.tv.ui.greenmode.collectiondetail.CollectionViewModel
import live.kuaidian.tv.ui.greenmode.collectiondetail.dialog.ChapterListDialog
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator
import live.kuaidian.tv.view.recyclerview.c.GridSpacingDecoration

class GreenCollectionDetailChapterFragment :
    BaseFragment(R.layout.fragment_green_collection_detail_chapter) {

    /**
     * activityViewModels shares one instance with the host activity, so events set here reach
     * observers outside this fragment.
     */
    private val viewModel: CollectionViewModel by activityViewModels()

    private val viewBinding by viewBinding(SeriesDialogBinding::bind)
    /**
     * Each tapped released story is forwarded unchanged to storyChangeEvent.
     */
    private val adapter by lazy {
        ChapterAdapter().apply {
            releasedStoryClickListener = {
                viewModel.storyChangeEvent.setValue(it)
            }
        }
    }

    /**
     * Assigned in onViewCreated before any observer is registered, so updateCollectionUi never
     * sees it uninitialised.
     */
    private lateinit var repository: CollectionRepository

    private var itemSpacing: Int
    private var spanCount: Int

    /**
     * Runs at construction from App.context and App.screenWidth, so the grid depends only on
     * screen width, not on this fragment's container.
     */
    init {
        val context = App.context
        val lineWidth = ViewUtils.dpToPx(50f)
        val itemSpacing = ViewUtils.getDimensionPixelSizeById(context, R.dimen.mtrl_space_8)
        val MIN_ITEM_SPACING = ViewUtils.getDimensionPixelSizeById(context, R.dimen.mtrl_space_4)
        val MAX_ITEM_SPACING = ViewUtils.getDimensionPixelSizeById(context, R.dimen.mtrl_space_12)
        var spanCount = 6
        var spacing = itemSpacing
        // 由于父视图存在padding来限制子view宽度，计算实际的宽度
        val containerWidth = App.screenWidth - ViewUtils.getDimensionPixelSizeById(context, R.dimen.v1_space_14) * 2
        // 从10列往下找第一个使间距落在区间内的列数
        for (i in 10 downTo 4) {
            // The gap is the leftover width split per column and rounded. For example, with a 1000
            // px container, a 150 px lineWidth and i = 6: (1000 − 900) / 6 + 0.5 = 17.17, which
            // gives 17.
            val space = ((containerWidth - lineWidth * i) / i.toFloat() + 0.5f).toInt()
            // Both bounds are exclusive, so a gap equal to either bound is rejected. If no count
            // from 10 down to 4 fits, the defaults of 6 columns and the space_8 gap remain.
            if (space <= MIN_ITEM_SPACING || space >= MAX_ITEM_SPACING) {
                continue
            }
            spacing = space
            spanCount = i
            break
        }
        this.itemSpacing = spacing
        this.spanCount = spanCount
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host activity must implement RepositoryAware, or this cast throws.
        repository = (requireActivity() as CollectionRepository.RepositoryAware).repository
        screenTrackProperties["collection_uuid"] = repository.collectionUuid
        viewBinding.closeView.setOnClickListener {
            onHideChapterClick(it)
        }
        viewBinding.recyclerView.apply {
            setItemAnimator(ChapterItemAnimator())
            layoutManager = GridLayoutManager(requireContext(), spanCount)
            adapter = this@GreenCollectionDetailChapterFragment.adapter
            // The same v1_space_14 inset subtracted in init is passed here, so the decoration
            // matches the computed gap.
            addItemDecoration(
                GridSpacingDecoration.SpacingDecorationBuilder()
                    .custom(
                        spanCount,
                        itemSpacing,
                        ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_14)
                    )
                    .decoration
            )
        }
        // Bound to viewLifecycleOwner, so callbacks stop when the view is destroyed.
        viewModel.apiStoryChanged.observe(viewLifecycleOwner, ::onWatchStoryChanged)
        viewModel.apiCollectionChanged.observe(viewLifecycleOwner, ::updateCollectionUi)
    }

    private fun onHideChapterClick(view: View) {
        val event = viewModel.chapterFragmentVisibleChanged
        // The hide request carries the close button's centre in screen coordinates along with
        // visible = false.
        val rect = ViewAnimations.getScreenRect(view)
        val cx = rect.left + rect.width() / 2f
        val cy = rect.top + rect.height() / 2f
        val center = PointF(cx, cy)
        event.setValue(CollectionViewModel.CircularVisible(false, center))
    }

    private fun onWatchStoryChanged(storyUuid: String) {
        setWatchStory(storyUuid)
    }

    private fun onSeriesClick(view: View) {
        val dialog = ChapterListDialog()
        DialogUtils.showDialog(dialog, ChapterListDialog::class.java, parentFragmentManager)
    }

    private fun setWatchStory(storyUuid: String?) {
        adapter.watchStoryUuid = storyUuid
    }

    /**
     * The changed flag is not read, so each emission redraws everything once the repository
     * reports the collection as initialised.
     */
    private fun updateCollectionUi(changed: Boolean) {
        if (!repository.isCollectionInitialised()) {
            return
        }
        val context = App.context
        val collection = repository.collectionComposite.collection

        // This is the 0-based position of this collection in the series list. A null or empty list
        // gives -1. For example, with uuids [a, b, c] and collection b, the index is 1 and the
        // title shows 2.
        val index = repository.seriesCollectionUuids?.takeIf {
            it.isNotEmpty()
        }?.indexOfFirst {
            it == collection.uuid
        } ?: -1
        when {
            index >= 0 -> {
                viewBinding.seriesTitleView.apply {
                    text = context.getString(R.string.collection_series_format, index + 1)
                    SkyButton.applySecondIconResource(
                        this,
                        R.drawable.v1_ic_arrow_down
                    )
                    isClickable = true
                    setOnClickListener(this@GreenCollectionDetailChapterFragment::onSeriesClick)
                }
            }
            else -> {
                viewBinding.seriesTitleView.apply {
                    text = context.getString(R.string.collection_series_none)
                    SkyButton.applySecondIconDrawable(
                        this,
                        null
                    )
                    // Without a series position, the title gets no listener and cannot be clicked.
                    setOnClickListener(null)
                    isClickable = false
                }
            }
        }
        viewBinding.seriesDescView.text = collection
            .run {
                // Ongoing collections show the released count, and finished ones show the total
                // count.
                val release = if (toBeContinued) {
                    context.getString(
                        R.string.collection_detail_released_count_format,
                        releasedStoryCount
                    )
                } else {
                    context.getString(
                        R.string.collection_detail_total_count_format,
                        totalStoryCount
                    )
                }
                // Non-empty update tips are appended after a full-width semicolon. Null or empty
                // tips leave only the count.
                updateTips?.takeIf {
                    it.isNotEmpty()
                }?.let {
                    "$release；$it"
                } ?: release
            }
        adapter.setItems(repository.chapterList)

        // The last watched story is preferred. Otherwise the first chapter is used if it is a
        // ReleasedStory, and a null result clears the highlight.
        val watchStory = repository.lastWatchStoryUuid
            ?: (repository.chapterList.firstOrNull() as? CollectionDetailRepository.Chapter.ReleasedStory)?.data?.uuid

        setWatchStory(
            storyUuid = watchStory
        )
    }
}
