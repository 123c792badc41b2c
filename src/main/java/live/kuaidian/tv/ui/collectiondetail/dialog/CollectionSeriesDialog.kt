/*
 * Dialog that lists the other collections in the current series vertically and marks the one now
 * shown. Its data comes from the hosting activity's repository. Picking an entry sends its uuid
 * through the activity-scoped view model's collectionUuidChangeEvent and closes the dialog,
 * leaving the activity to load the new collection.
 */
package live.kuaidian.tv.ui.collectiondetail.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.R
import live.kuaidian.tv.ui.base.BaseDialogFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository
import live.kuaidian.tv.ui.collectiondetail.CollectionViewModel
import live.kuaidian.tv.ui.collectiondetail.detail.adapter.CollectionSeriesAdapter

class CollectionSeriesDialog : BaseDialogFragment() {

    // 状态存储
    private lateinit var repository: CollectionDetailRepository
    private val viewModel by activityViewModels<CollectionViewModel>()

    // item 交互
    private val seriesAdapter by lazy {
        CollectionSeriesAdapter().apply {
            // The event is posted before the dismiss, so the selection reaches the activity even
            // though the dialog goes away right after.
            collectionClickListener = { collectionUuid ->
                viewModel.collectionUuidChangeEvent.setValue(collectionUuid)
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_collection_series, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 获取 repo
        repository = (requireActivity() as CollectionDetailRepository.RepositoryHolder).repository

        // The non-null assertion fails with an exception if the layout has no recycler_view.
        view.findViewById<RecyclerView>(R.id.recycler_view)!!.run {
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
            adapter = seriesAdapter
        }

        // data
        seriesAdapter.currentCollectionUuid = repository.collectionUuid
        // The current uuid is set before the items, so the rows can mark the current collection
        // when they bind. A null series list shows an empty dialog.
        seriesAdapter.setItems(repository.seriesCollectionUuids ?: emptyList())
    }

    companion object
}
