/*
 * Shows a paged list of discussions about one role inside the role detail screen, using the role
 * and collection uuids passed in its arguments. The repository is built from those arguments in
 * onCreate, and pages reach the base list through fetchDiscussPage. A new-discussion event from
 * the activity-scoped view model sends a logged-out user to the landing screen and anyone else to
 * the editor. The editor's JSON result is parsed and handed to bindComposite. The fragment listens
 * for refresh events on the event bus only between onResume and onPause.
 */
package live.kuaidian.tv.ui.role.detail.discuss

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import com.alibaba.fastjson.JSON
import io.reactivex.rxjava3.core.Single
import li.etc.paging.async.PageResult
import li.etc.skycommons.eventbus.EventBusHelper
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.event.RefreshEvent
import live.kuaidian.tv.model.collection.CollectionMember
import live.kuaidian.tv.ui.collectiondetail.detail.discuss.page.BaseDiscussPageFragment
import live.kuaidian.tv.ui.collectiondetail.detail.discuss.page.DiscussPageItem
import live.kuaidian.tv.ui.discuss.editor.DiscussEditorActivity
import live.kuaidian.tv.ui.discuss.editor.DiscussEditorRepository
import live.kuaidian.tv.ui.login.LandingActivity
import live.kuaidian.tv.ui.role.detail.RoleDetailActivity
import live.kuaidian.tv.ui.role.detail.RoleDetailRepository
import live.kuaidian.tv.ui.role.detail.RoleDetailViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RoleDetailDiscussPageFragment : BaseDiscussPageFragment() {

    companion object Companion {
        /**
         * These argument keys must match the ones RoleDetailDiscussRepository reads, and that
         * class throws if either is missing.
         */
        fun newInstance(roleUuid: String, collectionUuid: String): RoleDetailDiscussPageFragment {
            return RoleDetailDiscussPageFragment().apply {
                arguments = Bundle().apply {
                    putString("bundle_uuid", roleUuid)
                    putString("bundle_collection_uuid", collectionUuid)
                }
            }
        }
    }

    private lateinit var repository: RoleDetailDiscussRepository
    private lateinit var detailRepository: RoleDetailRepository
    private val viewModel by activityViewModels<RoleDetailViewModel>()

    /**
     * Registered as a field initializer because the activity result API requires registration
     * before the fragment is created.
     */
    private val editorLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { callback ->
        if (callback.resultCode == Activity.RESULT_OK) {
            // A cancelled editor, or a result without the JSON extra, leaves the list unchanged.
            val bundleJson = callback
                .data
                ?.getStringExtra("bundle_json")
                ?: return@registerForActivityResult
            val composite = JSON.parseObject(
                bundleJson,
                CollectionMember::class.java,
            )
            bindComposite(composite)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built from the arguments here, so a missing uuid fails while the fragment is being
        // created rather than on the first fetch.
        repository = RoleDetailDiscussRepository(requireArguments())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host must be RoleDetailActivity, or this cast throws.
        detailRepository = (requireActivity() as RoleDetailActivity).repository
        // Because the observer is bound to viewLifecycleOwner, it stops when the view is destroyed
        // and subscribes again when the view is recreated.
        viewModel.newDiscussEvent.observe(viewLifecycleOwner, this::onNewDiscussClicked)
    }

    private fun onNewDiscussClicked(ignored: Boolean?) {
        if (!UserSession.instance.isLoggedIn()) {
            LandingActivity.start(this)
        } else {
            // Passes the collection uuid and an empty list to the editor, then adds the role uuid
            // under the editor's role key.
            editorLauncher.launch(
                DiscussEditorActivity.createIntent(
                    requireContext(),
                    repository.collectionUuid,
                    emptyList(),
                ).putExtra(DiscussEditorRepository.BUNDLE_COLLECTION_ROLE, repository.roleUuid),
            )
        }
    }

    override fun fetchDiscussPage(
        cursor: String?,
    ): Single<PageResult<List<DiscussPageItem>>> {
        return repository.fetchPage(cursor)
    }

    /**
     * This override is empty, so opening a role from an item does nothing on this page.
     */
    override fun openRole(roleUuid: String) {}

    override fun onResume() {
        super.onResume()
        // Registration lasts only while the fragment is resumed, so refresh events sent while it
        // is paused are not received.
        EventBusHelper.registerSafely(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(event: RefreshEvent) {
        // The event is ignored while a refresh or page load is running. Otherwise it only scrolls
        // the refresh helper and the list to the top and does not reload.
        if (!refreshHelper.isRefreshing && !discussPagingAdapter.isLoading()) {
            refreshHelper.scrollToTop()
            viewBinding.recyclerView.scrollToPosition(0)
        }
    }
}
