/*
 * Opens a screen listing users for a userUuid, with the argument bundle from FollowListRepository
 * choosing which list is fetched. All loading goes through PageLoader and pager: pull-to-refresh,
 * the lazy first load and the empty-view retry all start it. PageLoader then calls back loadPage,
 * which fetches through repository and submits the result or error to pager. Afterwards it
 * completes the pager, stops the refresh spinner and marks the lazy fetch done.
 */
package live.kuaidian.tv.ui.profile.follows

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.paging.async.PageResult
import li.etc.paging.common.PagingConfig
import li.etc.paging.pageloader3.PageLoadCallback
import li.etc.paging.pageloader3.PageLoader
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ToolbarRefreshBinding
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.FragmentLauncher
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.base.BaseRefreshFragment
import live.kuaidian.tv.ui.profile.ProfileFragment
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator
import live.kuaidian.tv.view.recyclerview.e.CollectionPagingAdapter
import live.kuaidian.tv.view.refresh.RefreshController
import live.kuaidian.tv.model.config2.UserProfile

class UserFollowFragment : BaseRefreshFragment(R.layout.fragment_user_follow), PageLoadCallback {
    companion object {
        /**
         * Uses createFollowingArgs, while start uses createFansArgs; both go through
         * startActivity.
         */
        fun startFromLink(activity: Activity, userUuid: String) {
            return startActivity(activity, FollowListRepository.ArgsFactory.createFollowingArgs(userUuid))
        }

        fun start(activity: Activity, userUuid: String) {
            return startActivity(activity, FollowListRepository.ArgsFactory.createFansArgs(userUuid))
        }

        private fun startActivity(activity: Activity, bundle: Bundle) {
            val screen = BaseActivity.createExtras(1)
            // The bundle passed here is what onViewCreated later reads through requireArguments.
            FragmentLauncher.startFragment(
                activity,
                UserFollowFragment::class.java.name,
                screen,
                bundle
            )
        }
    }

    override fun createRefreshHelper(): RefreshController {
        return RefreshController(viewBinding.refreshLayout).apply {
            // Refresh only hands off to PageLoader; the request itself is made in loadPage.
            refreshListener = { PageLoader.refresh(pager) }
        }
    }

    override fun createLazyDataHelper(): PagingConfig {
        // This fragment is passed as the PageLoadCallback, so PageLoader can call loadPage.
        return PagingConfig({ PageLoader.load(pager, this@UserFollowFragment) })
    }

    private val viewBinding by viewBinding(ToolbarRefreshBinding::bind)
    private val adapter by lazy {
        UserFollowAdapter().apply {
            // Tapping a row opens the profile of that row's user.
            itemClickListener = { user ->
                ProfileFragment.launch(requireActivity(), user.uuid)
            }
        }
    }

    /**
     * This is the target of every PageLoader call here, and it wraps the item adapter into the one
     * the list uses.
     */
    private val pager = CollectionPagingAdapter<UserProfile>()

    private lateinit var repository: FollowListRepository

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // repository is lateinit, so a loadPage call before this assignment would throw.
        repository = FollowListRepository(requireArguments())

        screenTrackProperties["title"] = repository.screenTitle
        screenTrackProperties["user_uuid"] = repository.userUuid


        setupSystemBar()

        viewBinding.toolbar.setNavigationOnClickListener(this::onNavigationClick)

        viewBinding.toolbarTitle.text = repository.screenTitle

        viewBinding.recyclerView.run {
            layoutManager = LinearLayoutManager(requireContext())
            itemAnimator = ChapterItemAnimator()
            // The list gets the adapter built by pager around UserFollowAdapter, not
            // UserFollowAdapter itself.
            adapter = pager.createAdapter(this@UserFollowFragment.adapter, null)
        }

        viewBinding.emptyView.run {
            // A retry from the empty view refreshes the same pager as pull-to-refresh does.
            EmptyStatusDelegate()
                .showErrorCode(
                    R.drawable.ic_empty_collection,
                    App.context.getString(R.string.empty_default_desc)
                )
                .setReconnectListener { PageLoader.refresh(pager) }
                .reconnectWith(pager)
        }
    }

    private fun setupSystemBar() {
        WindowStyler.setSystemBars(requireActivity().window)

        ViewAnimations.setInsetsListener(viewBinding.root) { _, windowInsets ->
            val navBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
            // The status bar inset ignores visibility, so the top padding stays even while the
            // status bar is hidden. For example, a 24px status bar and a 48px navigation bar give
            // the root 24px of top padding and the list 48px of bottom padding.
            val statusBarInsets = windowInsets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars())

            viewBinding.root.updatePadding(top = statusBarInsets.top)
            viewBinding.recyclerView.updatePadding(bottom = navBarInsets.bottom)

            WindowStyler.adjustNavigationBarColor(requireActivity().window, windowInsets, R.color.v1_navigation_bar_translucent)
        }
    }

    private fun onNavigationClick(view: View) = requireActivity().finish()

    private fun <T : Any> applyTransform(upstream: Single<T>) = RxSchedulers.subscribeOnIoObserveMain(upstream)

    /**
     * On success or error, doOnEvent runs first, then the matching subscriber callback, then
     * doFinally. The disposable goes into disposables, so clearing that set ends the request.
     */
    override fun loadPage(page: String?) {
        disposables.add(
            repository.fetchPage(page)
                .compose { applyTransform(it) }
                .doFinally { resetAndRefresh() }
                .doOnEvent(this::onRequestFinished)
                .subscribeBy(
                    onError = ErrorMessageHandler.wrapCallback { message -> PageLoader.showError(pager, message) },
                    onSuccess = { result ->
                        PageLoader.submitResult(
                            pager,
                            result
                        )
                    }
                )
        )
    }

    private fun resetAndRefresh() {
        // Called from doFinally, so the pager and spinner are reset after success, after error,
        // and on disposal.
        pager.loadCompleted()
        refreshHelper.refreshLayout.refreshComplete()
    }

    /**
     * Both arguments are ignored: the lazy helper is told the fetch ended whatever the outcome.
     */
    private fun onRequestFinished(result: PageResult<*>?, error: Throwable?) {
        lazyDataHelper.fetchCompleted()
    }

}
