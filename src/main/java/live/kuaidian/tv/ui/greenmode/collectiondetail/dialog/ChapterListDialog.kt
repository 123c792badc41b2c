/*
 * Shows the series' collection uuids as a vertical list in a dialog and lets the user switch to
 * one of them. When the view is created, it reads the current uuid and the series list from the
 * host activity's repository. A tap sets the chosen uuid on the activity-scoped view model's
 * change event and then closes the dialog.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.R
import live.kuaidian.tv.ui.base.BaseDialogFragment
import live.kuaidian.tv.ui.collectiondetail.detail.adapter.CollectionSeriesAdapter
import live.kuaidian.tv.ui.greenmode.collectiondetail.CollectionRepository
import live.kuaidian.tv.ui.greenmode.collectiondetail.CollectionViewModel

class ChapterListDialog : BaseDialogFragment() {
    companion object

    /**
     * Scoped to the activity, so the change event is seen outside this dialog.
     */
    private val viewModel by activityViewModels<CollectionViewModel>()

    /**
     * Assigned in onViewCreated; reading it before then throws.
     */
    private lateinit var repository: CollectionRepository

    private val seriesAdapter by lazy {
        CollectionSeriesAdapter().apply {
            // Unlike the chapter dialog, a tap also closes this dialog. dismissAllowingStateLoss
            // does not crash if the state was already saved.
            collectionClickListener = { uuid ->
                viewModel.collectionUuidChangeEvent.setValue(uuid)
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_green_collection_series, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host activity must implement RepositoryAware, or this cast throws.
        repository = (requireActivity() as CollectionRepository.RepositoryAware).repository

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)!!
        recyclerView.apply {
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)

            adapter = seriesAdapter
        }

        seriesAdapter.apply {
            currentCollectionUuid = repository.collectionUuid
            // A null series list gives an empty list instead of a failure.
            setItems(repository.seriesCollectionUuids ?: emptyList())
        }
    }
}
