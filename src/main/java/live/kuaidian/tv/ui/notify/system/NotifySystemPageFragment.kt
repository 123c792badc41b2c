/*
 * Shows the system notifications as a paged list. The lazy PagingConfig starts loading by calling
 * pageLoader.load(this), which passes this fragment as the PageLoadCallback. Pages arrive in
 * loadPage with a cursor: SystemNotifyRepository fetches them on an IO thread, and pageLoader
 * receives them on the main thread. The paging adapter wraps NotifyAdapter, and pull-to-refresh
 * and the empty view's retry both call pageLoader.refresh(). On resume, a change of signed-in user
 * clears the list and resets the lazy loader.
 */
package live.kuaidian.tv.ui.notify.system

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.paging.async.PageResult
import li.etc.paging.common.PagingConfig
import li.etc.paging.pageloader3.PageLoadCallback
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewUtils
import li.etc.widget.largedraweeview.DraweeImage
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.RefreshEmptyBinding
import live.kuaidian.tv.connectivity.DeepLinkRouter
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.model.notification.NotifyEvent
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseRefreshFragment
import live.kuaidian.tv.ui.home.HomeViewModel
import live.kuaidian.tv.ui.media.LargeGalleryActivity
import live.kuaidian.tv.ui.notify.NotifyCountViewModel
import live.kuaidian.tv.ui.notify.adapter.NotifyAdapter
import live.kuaidian.tv.ui.profile.ProfileFragment
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator
import live.kuaidian.tv.view.recyclerview.c.SpaceItemDecoration
import live.kuaidian.tv.view.recyclerview.e.CollectionPagingAdapter
import live.kuaidian.tv.view.refresh.RefreshController

class NotifySystemPageFragment : BaseRefreshFragment(R.layout.fragment_notify_system_page),
    PageLoadCallback {

    private val homeViewModel by activityViewModels<HomeViewModel>()
    private val notifyViewModel by activityViewModels<NotifyCountViewModel>()
    private val viewBinding by viewBinding(RefreshEmptyBinding::bind)

    /**
     * Created in onViewCreated, so loadPage must not run before the view exists.
     */
    private lateinit var repository: SystemNotifyRepository

    /**
     * Lazy on the fragment instance, so the same adapter is kept when the view is recreated. User
     * taps open the profile, item taps go through openUri, and image taps open the gallery at the
     * tapped index.
     */
    private val systemAdapter by lazy {
        NotifyAdapter(object : NotifyAdapter.ClickCallbacks() {
            override var userClickListener: (UserProfile) -> Unit = {
                openProfile(it)
            }

            override var itemClickListener: (String?) -> Unit = {
                openUri(it)
            }

            override var imageClickListener: (ArrayList<DraweeImage>, Int) -> Unit = { infoList, index ->
                LargeGalleryActivity.startActivity(requireContext(), infoList, index)
            }
        })
    }

    private val pageLoader = CollectionPagingAdapter<NotifyEvent>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A fresh repository is built every time the view is created.
        repository = SystemNotifyRepository()

        viewBinding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        viewBinding.recyclerView.itemAnimator = ChapterItemAnimator()
        viewBinding.recyclerView.addItemDecoration(
            SpaceItemDecoration(
                ViewUtils.getDimensionPixelSizeById(
                    viewBinding.recyclerView.context,
                    R.dimen.v1_space_14
                ),
                orientation = 2
            )
        )
        viewBinding.recyclerView.adapter = pageLoader.createAdapter(systemAdapter, null)

        // The empty view shows the error drawable with the empty-notification text. Its retry
        // triggers pageLoader.refresh(), and reconnectWith connects it to pageLoader.
        viewBinding.emptyView
            .EmptyStatusDelegate()
            .showErrorCode(
                R.drawable.ic_empty_error, App.context.getString(R.string.empty_notify)
            )
            .setReconnectListener { pageLoader.refresh() }
            .reconnectWith(pageLoader)

        // Observing with viewLifecycleOwner stops delivery once the view is destroyed.
        homeViewModel.refreshEvent.observe(viewLifecycleOwner) {
            onNavigationRefresh(it)
        }
    }

    override fun createRefreshHelper(): RefreshController {
        return RefreshController(viewBinding.root).apply {
            refreshListener = { pageLoader.refresh() }
        }
    }

    override fun createLazyDataHelper(): PagingConfig {
        return PagingConfig({ pageLoader.load(this) })
    }

    /**
     * Step order matters. doFinally ends both the pager's and the layout's refresh state after
     * success, error or disposal. doOnEvent marks the lazy fetch complete for either outcome.
     * Errors reach pageLoader.showError through ErrorMessageHandler.
     */
    override fun loadPage(cursor: String?) {
        disposables.add(
            repository.loadNotifyPage(cursor)
                .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                .doFinally { finishRefresh() }
                .doOnEvent(::onLoadError)
                .subscribeBy(ErrorMessageHandler.wrapCallback { pageLoader.showError(it) }) {
                    // When pageLoader.isRest() holds, the shared system unread count is cleared
                    // before the page is submitted.
                    if (pageLoader.isRest()) {
                        notifyViewModel.systemCount.value = 0
                    }
                    pageLoader.submitResult(it)
                }
        )
    }

    private var lastUuid: String? = null
    override fun onResume() {
        // Reload the list when the signed-in user has changed
        val uuid = UserSession.instance.user?.uuid
        // A null or empty uuid leaves the list untouched. Because lastUuid starts null, the first
        // resume with a signed-in user always resets. For example, after user A, resuming as B
        // gives B != A, so the list is cleared and the loader reset. Resuming again as B does
        // nothing.
        if (!uuid.isNullOrEmpty() && uuid != lastUuid) {
            lastUuid = uuid
            systemAdapter.clearAll()
            lazyDataHelper.reset()
        }
        super.onResume()
    }

    private fun onNavigationRefresh(event: Int?) {
        if (event == null) {
            return
        }
        // Only the notification navigation button id is handled, and the scroll happens only while
        // the fragment is resumed and not mid-load.
        if (event == R.id.home_navigation_notification_button) {
            if (isResumed && !pageLoader.isLoading()) {
                refreshHelper.scrollToTop()
                viewBinding.recyclerView.scrollToPosition(0)
            }
        }
    }

    /**
     * Runs from doFinally, so the spinner never stays on after a failed or cancelled load.
     */
    private fun finishRefresh() {
        pageLoader.loadCompleted()
        refreshHelper.refreshLayout.refreshComplete()
    }

    /**
     * The result and error are ignored; this only tells lazyDataHelper the fetch has finished.
     */
    private fun onLoadError(result: PageResult<List<NotifyEvent>>?, error: Throwable?) {
        lazyDataHelper.fetchCompleted()
    }

    private fun openProfile(user: UserProfile) {
        ProfileFragment.launch(requireActivity(), user.uuid)
    }

    private fun openUri(action: String?) {
        // A null or empty action cannot be routed, so a toast is shown instead. Anything else is
        // parsed as a Uri and passed to DeepLinkRouter.
        if (action.isNullOrEmpty()) {
            Toaster.showToast(App.context.getString(R.string.notify_unavailable_toast_message))
        } else {
            val uri = Uri.parse(action)
            DeepLinkRouter.handle(requireActivity(), uri)
        }
    }

    companion object
}
