/*
 * Base fragment for a profile tab that shows one user's items as a paged list with pull-to-refresh
 * and an empty or error view. Subclasses supply the repository, layout manager, row adapter,
 * optional decoration and empty-state image and text. Paging goes through itemsAdapter: the lazy
 * helper and refresh call PageLoader with it, this fragment's loadPage fetches from the
 * repository, and results or errors go back to itemsAdapter. The repository is created in
 * onCreate, before any view exists, and targets the user uuid held by the activity-scoped
 * ProfileViewModel.
 */
package live.kuaidian.tv.ui.profile.tab.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.paging.async.PageResult
import li.etc.paging.common.PagingConfig
import li.etc.paging.pageloader3.PageLoadCallback
import li.etc.paging.pageloader3.PageLoader
import li.etc.paging.pageloader3.adapter.AsyncPageAdapter
import li.etc.skycommons.os.viewBinding
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.RefreshListBinding
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseRefreshFragment
import live.kuaidian.tv.ui.profile.viewmodel.ProfileViewModel
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator
import live.kuaidian.tv.view.recyclerview.e.CollectionPagingAdapter
import live.kuaidian.tv.view.refresh.RefreshController

abstract class BaseProfileFeedFragment<Response, Result : Any> : BaseRefreshFragment(R.layout.fragment_base_profile_feed), PageLoadCallback {

    /**
     * Image resource and message the empty view shows when this tab has nothing to list.
     */
    data class EmptyConfigData(
        val drawableResId: Int,
        val emptyMessage: String
    )

    protected abstract val emptyConfigData: BaseProfileFeedFragment.EmptyConfigData

    protected abstract fun createRepository(): ProfileFeedRepository<Response, Result>
    protected abstract fun createLayoutManager(): RecyclerView.LayoutManager
    protected abstract fun createPageAdapter(): AsyncPageAdapter<Result, out RecyclerView.ViewHolder>
    protected abstract fun createItemDecoration(): RecyclerView.ItemDecoration?


    private val viewBinding: RefreshListBinding by viewBinding(RefreshListBinding::bind)
    private val profileViewModel by activityViewModels<ProfileViewModel>()
    private val itemsAdapter = CollectionPagingAdapter<Result>()
    /**
     * Built once on first access, so a recreated view reuses the same row adapter and its data.
     */
    val pageAdapter: AsyncPageAdapter<Result, out RecyclerView.ViewHolder> by lazy { createPageAdapter() }
    /**
     * Assigned in onCreate, so it must not be read before then.
     */
    protected lateinit var repository: ProfileFeedRepository<Response, Result>

    final override fun createRefreshHelper(): RefreshController = RefreshController(viewBinding.root).apply {
        refreshListener = { PageLoader.refresh(itemsAdapter) }
    }

    /**
     * The lazy helper starts paging by handing itemsAdapter and this fragment, as the load
     * callback, to PageLoader.
     */
    final override fun createLazyDataHelper(): PagingConfig = PagingConfig({ PageLoader.load(itemsAdapter, this) })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        repository = createRepository()
        // A null uuid becomes an empty string, which isHostUser never treats as the host.
        repository.targetUserUuid = profileViewModel.currentUserUuid.value.orEmpty()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.recyclerView.apply {
            createItemDecoration()?.let { addItemDecoration(it) }
            itemAnimator = ChapterItemAnimator()
            layoutManager = createLayoutManager()
            adapter = itemsAdapter.createAdapter(pageAdapter, null)
        }

        // The reconnect action restarts paging the same way pull-to-refresh does.
        val build = viewBinding.emptyView.EmptyStatusDelegate()
            .showErrorCode(emptyConfigData.drawableResId, emptyConfigData.emptyMessage)
            .setReconnectListener { PageLoader.refresh(itemsAdapter) }

        build.reconnectWith(itemsAdapter)

        // Start over when the profile being shown belongs to another user
        profileViewModel.currentUserUuid.observe(viewLifecycleOwner) { uuid ->
            val userUuid = uuid.orEmpty()
            // Updated on every emission, even when the uuid has not changed.
            screenTrackProperties["user_uuid"] = userUuid
            // The first emission usually repeats the uuid set in onCreate, so nothing is cleared;
            // a switch from "a" to "b" empties the rows and resets the lazy helper so loading
            // starts over for "b".
            if (repository.targetUserUuid != userUuid) {
                repository.targetUserUuid = userUuid
                pageAdapter.clearAll()
                lazyDataHelper.reset()
            }
        }
    }

    final override fun loadPage(cursor: String?) {
        // The cursor goes to the repository unchanged.
        val single = repository.fetchPage(cursor)
            .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
            .doFinally { itemsAdapter.loadCompleted(); refreshHelper.refreshLayout.refreshComplete() }
            .doOnEvent { _, _ -> lazyDataHelper.fetchCompleted() }
        val onSuc: (PageResult<List<Result>>) -> Unit = { PageLoader.submitResult(itemsAdapter, it) }
        // ErrorMessageHandler turns the failure into a message, which is shown as the list's error
        // state.
        val onErr = ErrorMessageHandler.wrapCallback { message -> PageLoader.showError(itemsAdapter, message) }

        disposables.add(single.subscribeBy(onError = onErr, onSuccess = onSuc))
    }

}
