/*
 * Shows staff entries from the activity's collection-detail repository in a list over a
 * translucent backdrop, padded by DetailDecor insets. Tapping an entry opens that user's profile
 * and then goes back, and tapping the backdrop also goes back. Creating the view sets cleanMode to
 * true on the view model shared with the parent fragment.
 */
package live.kuaidian.tv.ui.collectiondetail.story.landscape.collection

import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.FrameRecyclerViewBinding
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository
import live.kuaidian.tv.ui.collectiondetail.detail.adapter.StaffAdapter
import live.kuaidian.tv.ui.collectiondetail.story.StoryDetailViewModel
import live.kuaidian.tv.ui.collectiondetail.style.DetailDecor
import live.kuaidian.tv.ui.profile.ProfileFragment
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator

class CollectionStaffPanel : BaseFragment(R.layout.fragment_collection_staff_panel) {

    private val viewBinding by viewBinding(StaffPanelViewBinder)

    /**
     * ownerProducer scopes the view model to the parent fragment, so this panel reads and writes
     * the parent's state rather than its own.
     */
    private val viewModel by viewModels<StoryDetailViewModel>(
        ownerProducer = { requireParentFragment() })

    private object StaffPanelViewBinder : (View) -> FrameRecyclerViewBinding {

        override fun invoke(view: View) = FrameRecyclerViewBinding.bind(view)
    }

    private object InsetsPaddingApplier : (View, WindowInsetsCompat) -> Unit {

        override fun invoke(targetView: View, windowInsetsCompat: WindowInsetsCompat) {
            val insets = DetailDecor.getPaddingInsets(targetView, windowInsetsCompat)
            targetView.setPadding(
                insets.left,
                insets.top,
                insets.right,
                insets.bottom,
            )
        }
    }

    private val staffAdapter by lazy {
        StaffAdapter().apply {
            // The profile is launched first, then back is pressed on this fragment's activity.
            itemClickListener = {
                ProfileFragment.launch(requireActivity(), it.user.uuid)
                requireActivity().onBackPressed()
            }

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws ClassCastException unless the host activity implements RepositoryHolder,
        // so the panel only works inside such an activity.
        val repository =
            (requireActivity() as CollectionDetailRepository.RepositoryHolder).repository

        ViewAnimations.setInsetsListener(viewBinding.root, InsetsPaddingApplier)
        viewBinding.root.apply {
            background = DetailDecor.getBackground(128)
            setOnClickListener { requireActivity().onBackPressed() }
        }

        viewBinding.recyclerView.apply {
            itemAnimator = ChapterItemAnimator()
            layoutManager = LinearLayoutManager(view.context)
            adapter = staffAdapter
        }

        // Items are set once from staffComposites when the view is created, and later repository
        // changes aren't observed here.
        staffAdapter.setItems(repository.staffComposites)

        viewModel.cleanMode.value = true
    }

}
