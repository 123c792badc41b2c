/*
 * Shows one tab of a collection's discussion list and pages it through DiscussPageRepository,
 * which is keyed by a collection uuid and the tab type from the arguments. onCreate builds that
 * repository. onViewCreated then takes the host activity's CollectionDetailRepository, subscribes
 * to the activity-scoped view models and syncs the collection uuid. A new-discussion event sends a
 * logged-out user to LandingActivity; otherwise it opens the editor for a result, and the returned
 * JSON is parsed and bound. onResume tells the shared view model whether the new-discussion
 * control should be visible for this tab.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.discuss.page

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import com.alibaba.fastjson.JSON
import io.reactivex.rxjava3.core.Single
import li.etc.paging.async.PageResult
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.model.collection.CollectionMember
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository
import live.kuaidian.tv.ui.collectiondetail.CollectionViewModel
import live.kuaidian.tv.ui.collectiondetail.detail.discuss.CollectionDetailDiscussViewModel
import live.kuaidian.tv.ui.discuss.editor.DiscussEditorActivity
import live.kuaidian.tv.ui.login.LandingActivity

class CollectionDetailDiscussPageFragment : BaseDiscussPageFragment() {

    /**
     * Built in onCreate from the fragment arguments. Its collectionUuid is later overwritten with
     * the activity's value.
     */
    private lateinit var repository: DiscussPageRepository
    /**
     * Activity-scoped, so the host activity and sibling tabs see the same instance and its events.
     */
    private val discussViewModel: CollectionDetailDiscussViewModel by activityViewModels()
    /**
     * Assigned in onViewCreated, so touching it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var collectionRepository: CollectionDetailRepository
    private val collectionViewModel: CollectionViewModel by activityViewModels()

    /**
     * Registered as a field initializer, so it exists before the fragment is created, which the
     * Activity Result API requires.
     */
    private val editorLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onEditorResult)

    private fun onEditorResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // A missing result intent or extra ends the handler without binding anything.
            val json = result.data?.getStringExtra("bundle_json") ?: return
            // Parses into the same CollectionMember type that DiscussPageItem.Discuss wraps, so
            // the new post can be bound like a fetched one.
            val discussComposite = JSON.parseObject(json, CollectionMember::class.java)
            this.bindComposite(discussComposite)
        }
    }

    override fun fetchDiscussPage(cursor: String?): Single<PageResult<List<DiscussPageItem>>> {
        return repository.fetchDiscussions(cursor)
    }

    override fun openCollection(collectionUuid: String) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if none were set; newInstance always sets them.
        val args: Bundle = requireArguments()
        this.repository = DiscussPageRepository(bundle = args)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws ClassCastException unless the host activity implements RepositoryHolder.
        this.collectionRepository = (requireActivity() as CollectionDetailRepository.RepositoryHolder).repository
        discussViewModel.newDiscussEvent.observe(viewLifecycleOwner, ::onNewDiscussEvent)
        collectionViewModel.discussDataChanged.observe(viewLifecycleOwner, ::onDiscussDataChanged)
        // newInstance puts no bundle_collection_uuid, so the repository starts with "". Any
        // non-empty activity uuid differs from it, which resets the list and refreshes it on first
        // display.
        refreshCollectionUuid()
    }

    /**
     * Takes over the activity's current collection uuid; when it changed, the list is reset.
     */
    private fun refreshCollectionUuid(): Boolean {
        val newCollectionUuid = collectionRepository.collectionUuid
        if (repository.collectionUuid != newCollectionUuid) {
            repository.collectionUuid = newCollectionUuid
            // Resetting the lazy-load state and refreshing the adapter drops pages fetched for the
            // previous collection.
            lazyDataHelper.reset()
            discussPagingAdapter.refresh()
            return true
        }
        return false
    }

    private fun onNewDiscussEvent(event: Boolean?) {
        // A logged-out user is sent to LandingActivity and the editor is not opened.
        if (!UserSession.getInstance().isLoggedIn()) {
            LandingActivity.start(this)
        } else {
            val context: Context = requireContext()
            val intent = DiscussEditorActivity.createIntent(
                context = context,
                collectionUuid = repository.collectionUuid,
                collectionRoles = collectionRepository.collectionRoles,
            )
            editorLauncher.launch(intent)
        }
    }

    private fun onDiscussDataChanged(event: Boolean?) {
        val refreshed: Boolean = refreshCollectionUuid()
        // A reload is restarted only when the uuid actually changed and this tab is currently
        // resumed.
        if (refreshed && isResumed) {
            lazyDataHelper.onResume()
        }
    }

    override fun onResume() {
        super.onResume()
        // On the author tab the control is shown only to a writer of the collection. With no user,
        // a null uuid is passed to isWriter. Every other tab always shows it.
        discussViewModel.newDiscussViewVisible.value = if (repository.isAuthorTab) {
            collectionRepository.collectionComposite.isWriter(UserSession.getInstance().user?.uuid)
        } else {
            true
        }
    }

    companion object {
        /**
         * Sets only bundle_type, which DiscussPageRepository needs to be constructed.
         */
        fun newInstance(type: String): CollectionDetailDiscussPageFragment {
            val newInstance = CollectionDetailDiscussPageFragment()
            val args = Bundle()
            args.putString("bundle_type", type)
            newInstance.arguments = args
            return newInstance
        }
    }
}
