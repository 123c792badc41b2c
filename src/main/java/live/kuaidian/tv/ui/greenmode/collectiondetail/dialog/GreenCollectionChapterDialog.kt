/*
 * Shows the collection's chapters as a horizontal list in a bottom sheet, marks the story being
 * watched, and reports taps on released stories. The watched uuid first comes from the fragment
 * arguments. After that it comes from each apiStoryChanged update of the activity-scoped view
 * model, and both paths go through applyStoryUuid. The chapter list is read once from the host
 * activity's repository in onViewCreated. Once the activity is created, the sheet is shown without
 * background dim and held at a fixed height, which is reapplied on each layout change.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.ui.base.BaseDialogFragment
import live.kuaidian.tv.ui.collectiondetail.detail.adapter.ChapterAdapter
import live.kuaidian.tv.ui.greenmode.collectiondetail.CollectionRepository
import live.kuaidian.tv.ui.greenmode.collectiondetail.CollectionViewModel
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator
import live.kuaidian.tv.view.recyclerview.c.SpaceItemDecoration
import live.kuaidian.tv.view.recyclerview.layoutmanager.CenterLinearLayoutManager

class GreenCollectionChapterDialog : BaseDialogFragment() {
    companion object

    private val viewModel by activityViewModels<CollectionViewModel>()

    /**
     * Built when the fragment is constructed. A tap posts the story to the shared view model and
     * leaves the dialog open.
     */
    private val chapterAdapter = ChapterAdapter().apply {
        releasedStoryClickListener = { story ->
            viewModel.storyChangeEvent.setValue(story)
        }
    }

    /**
     * Read through the application context, so it does not need an attached activity.
     */
    private var dialogHeight = ViewUtils.getDimensionPixelSizeById(
        App.context,
        R.dimen.collection_chapter_dialog_height
    )

    private lateinit var activityRepository: CollectionRepository

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_green_collection_chapter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host activity must implement RepositoryAware, or this cast throws.
        activityRepository = (requireActivity() as CollectionRepository.RepositoryAware).repository

        // Without a story uuid the dialog is closed
        val checkedStoryUuid = try {
            // Missing arguments also throw here and land in the same catch.
            requireArguments().getString("bundle_story_uuid")
                ?: throw Exception("checkedStoryUuid null")
        } catch (e: Exception) {
            // The setup below still runs, with a null watched uuid.
            dismissAllowingStateLoss()
            null
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)!!
        recyclerView.apply {
            itemAnimator = ChapterItemAnimator()
            isNestedScrollingEnabled = false
            layoutManager = CenterLinearLayoutManager(App.context, RecyclerView.HORIZONTAL, false)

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

        // Bound to the view's lifecycle, so updates stop when the view is destroyed.
        viewModel.apiStoryChanged.observe(viewLifecycleOwner) {
            applyStoryUuid(it)
        }

        // Sets the starting mark from the argument before the items arrive.
        applyStoryUuid(checkedStoryUuid)
        chapterAdapter.setItems(activityRepository.chapterList)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog must be a BottomSheetDialog, or this cast throws.
        val dialog = dialog as BottomSheetDialog
        // A dim amount of zero leaves the screen behind the sheet undarkened.
        dialog.window?.setDimAmount(0F)

        // The height listener is attached only when both views are found; otherwise the sheet
        // keeps its default sizing.
        val bottomSheet = dialog.delegate.findViewById<FrameLayout>(R.id.container)
        bottomSheet?.let {
            val pager = dialog.delegate.findViewById<FrameLayout?>(R.id.design_bottom_sheet)
            pager?.let { bottomSheetView ->
                val behavior = dialog.behavior
                // Keep the sheet at a fixed height on every layout pass
                bottomSheet.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                    bottomSheetView.layoutParams.height = dialogHeight
                    // A peek height equal to the sheet height makes the collapsed state show the
                    // whole sheet.
                    behavior.peekHeight = dialogHeight
                }
            }
        }
    }

    /**
     * Both the argument and the view-model updates set the adapter's watched uuid through here.
     */
    private fun applyStoryUuid(uuid: String?) {
        chapterAdapter.watchStoryUuid = uuid
    }
}
