/*
 * Dialog that shows a collection's staff as a sectioned list, taken from the hosting activity's
 * repository. Tapping a staff entry opens that user's profile from the activity, and the close
 * button dismisses the dialog. The dialog keeps no state of its own beyond the lazily built
 * adapter.
 */
package live.kuaidian.tv.ui.collectiondetail.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.R
import live.kuaidian.tv.ui.base.BaseDialogFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository
import live.kuaidian.tv.ui.collectiondetail.detail.adapter.SectionedAdapter
import live.kuaidian.tv.ui.profile.ProfileFragment
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator

class StaffListDialog : BaseDialogFragment() {

    private val staffAdapter by lazy {
        SectionedAdapter().apply {
            // The profile is launched with requireActivity, so a tap after the fragment is
            // detached throws instead of opening anything.
            itemClickListener = {
                ProfileFragment.launch(requireActivity(), it.user.uuid)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_collection_staff, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 获取 repo
        val repository = (requireActivity() as CollectionDetailRepository.RepositoryHolder).repository

        // The click is passed as a function reference to onCloseClicked, which ignores the clicked
        // view.
        view.findViewById<View>(R.id.close)!!.setOnClickListener(::onCloseClicked)

        view.findViewById<RecyclerView>(R.id.recycler_view)!!.run {
            itemAnimator = ChapterItemAnimator()
            layoutManager = LinearLayoutManager(view.context)
            adapter = staffAdapter
        }

        // The repository is held only for this call, and its staff list is handed to the adapter
        // once.
        staffAdapter.setItems(repository.staffComposites)

    }

    // view 交互
    private fun onCloseClicked(v: View) {
        dismissAllowingStateLoss()
    }

}
