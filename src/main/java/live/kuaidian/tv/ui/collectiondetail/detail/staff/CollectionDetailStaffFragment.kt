/*
 * Lists the collection's staff in sections and shares CollectionViewModel with the host activity.
 * onViewCreated takes the repository from the activity and sets up a vertical list with the
 * SectionedAdapter. It then observes apiCollectionChanged and reloads the adapter from
 * repository.staffComposites on each change. Tapping an entry opens that user's profile. Tapping
 * the close view posts CircularVisible(false, point) to staffFragmentVisibleChanged, where the
 * point is the close view's screen centre.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.staff

import android.graphics.PointF
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.CloseRecyclerBinding
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository
import live.kuaidian.tv.ui.collectiondetail.CollectionViewModel
import live.kuaidian.tv.ui.collectiondetail.detail.adapter.SectionedAdapter
import live.kuaidian.tv.ui.profile.ProfileFragment
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator

class CollectionDetailStaffFragment : BaseFragment(R.layout.fragment_collection_detail_staff) {
    private val viewModel: CollectionViewModel by activityViewModels()

    private val viewBinding: CloseRecyclerBinding by viewBinding(CloseRecyclerBinding::bind)

    private lateinit var repository: CollectionDetailRepository

    private val staffAdapter: SectionedAdapter by lazy { SectionedAdapter().apply {
        itemClickListener = { composite ->
            ProfileFragment.launch(requireActivity(), composite.user.uuid)
        }
    } }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast fails with ClassCastException if the host activity does not implement
        // RepositoryHolder. repository is lateinit, so it is usable only after this line.
        repository = (requireActivity() as CollectionDetailRepository.RepositoryHolder).repository

        // Tags this screen's tracking properties with the collection uuid taken from the
        // repository.
        screenTrackProperties["collection_uuid"] = repository.collectionUuid

        viewBinding.closeView.setOnClickListener { v ->
            onCountViewClick(v)
        }

        viewBinding.recyclerView.also { recyclerView ->
            recyclerView.itemAnimator = ChapterItemAnimator()
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            recyclerView.adapter = staffAdapter
        }

        // Observing with viewLifecycleOwner stops the updates once the fragment's view is
        // destroyed, so the adapter is not refreshed without a view.
        viewModel.apiCollectionChanged.observe(viewLifecycleOwner) { changed ->
            onApiCollectionChanged(changed)
        }
    }

    private fun onCountViewClick(view: View) {
        val rect = ViewAnimations.getScreenRect(view)
        // Centre of the clicked view in screen coordinates. For example, a rect at left 0, top 40,
        // 96 by 96 gives (48, 88).
        val innerPoint = PointF(
            rect.left + rect.width() / 2f,
            rect.top + rect.height() / 2f
        )
        viewModel.staffFragmentVisibleChanged.setValue(CollectionViewModel.CircularVisible(false, innerPoint))
    }

    private fun onApiCollectionChanged(changed: Boolean?) {
        // The changed flag is not read: every emission, whether true, false or null, reloads the
        // whole list from the repository.
        staffAdapter.setItems(repository.staffComposites)
    }
}
