/*
 * Bottom-sheet dialog that lists the collection's chapters in a horizontal, centering list and
 * highlights the chapter being watched. The chapter list comes from the hosting activity's
 * repository. The highlighted story starts from the fragment argument and later follows the
 * activity-scoped view model's apiStoryChanged. Tapping a released chapter posts its value to
 * storyChangeEvent on that same view model, so the activity reacts to it. After the activity is
 * created, the sheet gets no dim, and its height and peek height are pinned to a fixed dimension.
 */
package live.kuaidian.tv.ui.collectiondetail.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.ui.base.BaseDialogFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository
import live.kuaidian.tv.ui.collectiondetail.CollectionViewModel
import live.kuaidian.tv.ui.collectiondetail.detail.adapter.ChapterAdapter
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator
import live.kuaidian.tv.view.recyclerview.c.SpaceItemDecoration
import live.kuaidian.tv.view.recyclerview.layoutmanager.CenterLinearLayoutManager

class ChapterListDialog : BaseDialogFragment() {

    // 状态存储
    private lateinit var activityRepository: CollectionDetailRepository
    private val viewModel by activityViewModels<CollectionViewModel>()

    /**
     * The click lambda reads viewModel only when a tap happens, which is after the fragment is
     * attached, so it does not touch the activity-scoped view model during construction.
     */
    private var chapterAdapter = ChapterAdapter().apply {
        releasedStoryClickListener = {
            viewModel.storyChangeEvent.setValue(it)
        }
    }

    /**
     * Resolved once when the fragment is constructed, using the application context rather than
     * the fragment's.
     */
    private var dialogHeight = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.collection_chapter_dialog_height)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_collection_chapter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 获取 repo
        activityRepository = (requireActivity() as CollectionDetailRepository.RepositoryHolder).repository

        // 整理入参
        val initCheckedStoryUuid = try {
            // requireArguments throws when the fragment has no arguments, and the elvis throws
            // when the key is absent. Both cases fall into the catch below.
            requireArguments().getString("bundle_story_uuid") ?: throw Exception("checkedStoryUuid null")
        } catch (e: Exception) {
            // The dialog is dismissed, but setup still runs to the end, with a null highlighted
            // story.
            dismissAllowingStateLoss()
            null
        }

        view.findViewById<RecyclerView>(R.id.recycler_view)!!.run {
            itemAnimator = ChapterItemAnimator()
            isNestedScrollingEnabled = false
            layoutManager = CenterLinearLayoutManager(App.context, RecyclerView.HORIZONTAL, false)
            adapter = chapterAdapter
            addItemDecoration(
                SpaceItemDecoration(
                    ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.mtrl_space_8)
                )
            )

        }

        // data
        viewModel.apiStoryChanged.observe(viewLifecycleOwner, Observer { storyUuid ->
            applyStoryUuid(storyUuid)
        })
        // Sets the argument's uuid right away. If apiStoryChanged already holds a value, LiveData
        // delivers it once the view lifecycle starts, and that value replaces this one.
        applyStoryUuid(initCheckedStoryUuid)
        // Items are read from the repository once. A later change to chapterList is not reflected
        // here unless the adapter picks it up itself.
        chapterAdapter.items = activityRepository.chapterList
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The cast assumes the base dialog fragment builds a BottomSheetDialog, and it throws if
        // it does not.
        val dialog = dialog as BottomSheetDialog
        // A dim amount of 0 keeps the screen behind the sheet fully visible.
        dialog.window?.setDimAmount(0f)
        // If either the container or the bottom sheet view is not found, no listener is added and
        // the sheet keeps its default height.
        dialog.delegate.findViewById<FrameLayout>(R.id.container)?.let { container ->
            dialog.delegate.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let { bottomSheetView ->
                val behavior = dialog.behavior
                // 布局变化时固定弹窗高度
                container.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                    bottomSheetView.layoutParams.height = dialogHeight
                    // Runs on every layout change of the container, so the sheet height and
                    // behavior's peek height get dialogHeight again after each relayout.
                    behavior.setPeekHeight(dialogHeight)
                }
            }
        }
    }

    private fun applyStoryUuid(storyUuid: String?) {
        chapterAdapter.watchStoryUuid = storyUuid
    }

    companion object

}
