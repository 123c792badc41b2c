/*
 * Drives a feed list screen: it wires an adapter and scroll listeners into the view, loads pages
 * from the repository through a PageLoader, and pushes banner colour and floating-toolbar alpha
 * into the shared tab view model. Once setupView registers it as a lifecycle observer, each resume
 * decides whether to reload, then re-publishes this tab's colour and alpha. Loads flow through
 * loadPage, which the PageLoader calls with a page key; results go into the adapter and the next
 * page key goes back into the loader. The firstLoad, pendingInitialLoad and wasLoggedIn flags are
 * shared between onResume, onDestroyView and the load callbacks to decide when a reload is needed.
 */
package live.kuaidian.tv.ui.feed

import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.os.StatusBarUtil
import li.etc.skycommons.resources.ResourceUtil
import li.etc.skyhttpclient.transformer.NetTransformer
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.data.account.AccountManager
import live.kuaidian.tv.network.exception.ApiErrorHelper
import live.kuaidian.tv.paging.LoadMoreCallback
import live.kuaidian.tv.paging.LoadMoreListener
import live.kuaidian.tv.paging.PageLoader
import live.kuaidian.tv.ui.feed.FeedCollectionContract.FeedPresenter
import live.kuaidian.tv.ui.feed.FeedCollectionContract.FeedView
import live.kuaidian.tv.ui.feed.adapter.FeedAdapter
import live.kuaidian.tv.view.recyclerview.paging.PageEvent
import live.kuaidian.tv.view.recyclerview.scroll.SmoothScrollBugFixer
import kotlin.math.abs

class FeedCollectionPresenter(private val view: FeedView, private val repository: FeedRepository, private val tabViewModel: FeedTabViewModel) : LifecycleObserver, PageLoader.Listener, FeedPresenter {

    /**
     * Last banner colour seen while resumed, re-sent to the view model on each resume so switching
     * back to this tab restores its colour.
     */
    private var bannerColor: Int = 0
    /**
     * Reset to true by onDestroyView, so the first resume after the view is recreated runs the
     * initial-load check again.
     */
    private var firstLoad = true
    /**
     * Cleared by onLoadEvent after the first load ends, on success or error.
     */
    private var pendingInitialLoad = true
    /**
     * Login state at setup or at the last login-triggered reload, compared on resume to detect a
     * change.
     */
    private var wasLoggedIn = false
    private val adapter by lazy {
        FeedAdapter(repository.moduleTitle).apply {
            if (repository.isSubscribeTab) {
                setConfig(FeedAdapter.ConfigBuilder().apply {
                    config.showLatestProgress = true
                    config.showUnReadCount = true
                }.config)
            }
            // Colour updates are only stored and published while resumed, so a tab that is not
            // showing cannot overwrite the colour of the visible tab.
            bannerChangeListener = {
                if (view.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    bannerColor = it
                    tabViewModel.bannerBackgroundColorChanged.value = it
                }
            }
        }
    }
    private val pageLoader = PageLoader()
    private val disposables = CompositeDisposable()

    override fun setupView() {
        view.lifecycle.addObserver(this)

        if (repository.isSubscribeTab) {
            wasLoggedIn = AccountManager.getInstance().isLoggedIn
            view.showEmptyMessage(App.context.getString(R.string.empty_subscribe))
        }

        view.adapter = adapter
        view.addScrollListener(LoadMoreListener(object : LoadMoreCallback {
            override fun onLoadMore() {
                pageLoader.loadMore(this@FeedCollectionPresenter)
            }
        }))
        view.addScrollListener(SmoothScrollBugFixer())
        view.addScrollListener(scrollListener)
    }

    override fun onDestroyView() {
        firstLoad = true
        disposables.clear()
    }

    override fun isPageLoading(): Boolean {
        return pageLoader.isLoading
    }

    /**
     * Below API level M this is 0, so neither threshold includes a status bar offset.
     */
    private val statusBarHeight =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) StatusBarUtil.getStatusBarHeight() else 0

    private val tabLayoutHeight =
        ResourceUtil.getDimensionPixelSize(App.context, R.dimen.tab_layout_height) + statusBarHeight

    /**
     * Offset by the status bar height, like tabLayoutHeight, so both alpha thresholds are measured
     * from the same origin.
     */
    private val halfScreenWidth = App.screenWidth / 2 + statusBarHeight

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (view.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                // 根据第一行子 view 的位置，计算浮动工具栏的 alpha。其逻辑如下：
                // 子 view 位置小于 tabLayout 的高度时，alpha = 0.0f
                // 子 view 位置不小于屏幕一半宽度时，alpha = 1.0f
                // 否则，alpha = 当前子 view 位置减去 tabLayout 的高度后，除以屏幕一半宽度减去 tabLayout 的高度
                val alpha = if (adapter.isStaggered) {
                    val layoutManager = recyclerView.layoutManager as? StaggeredGridLayoutManager
                            ?: return
                    // Holds one position per span. If item 0 is not among them, the method returns
                    // and alpha keeps its last value.
                    val firstVisibleItems = layoutManager.findFirstVisibleItemPositions(null)
                    if (!firstVisibleItems.contains(0) && adapter.isStaggered) {
                        return
                    }
                    // Holds one top per span. A span whose view is not found keeps 0, which caps
                    // the minimum at 0.
                    val tops = IntArray(layoutManager.spanCount)
                    firstVisibleItems.forEachIndexed { index, position ->
                        val view = layoutManager.findViewByPosition(position)
                        if (view != null) {
                            val params = view.layoutParams as RecyclerView.LayoutParams
                            tops[index] = layoutManager.getDecoratedTop(view) - params.topMargin
                        }
                    }
                    // The smallest top is the item scrolled furthest up. For example, with
                    // tabLayoutHeight 150, halfScreenWidth 570 and a pivot of -360, alpha is
                    // (360-150)/(570-150) = 0.5.
                    val pivot = tops.minOrNull() ?: return
                    val absPivot = abs(pivot)
                    if (absPivot < tabLayoutHeight) 0.0f
                    else {
                        if (absPivot >= halfScreenWidth) 1.0f
                        else (absPivot - tabLayoutHeight).toFloat() / (halfScreenWidth - tabLayoutHeight)
                    }
                } else {
                    // Non-staggered layouts always show the floating toolbar fully opaque.
                    1.0f
                }
                tabViewModel.floatToolbarAlpha.value = alpha
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // On the first resume, a refresh runs if no load has finished yet or if the repository
        // asks for frequent refreshes.
        if (firstLoad) {
            firstLoad = false
            if (pendingInitialLoad) {
                refresh()
            } else if (repository.shouldRefreshFrequently) {
                refresh()
            }
        } else {
            // 订阅页在登录状态变化后重新加载
            if (repository.isSubscribeTab && wasLoggedIn != AccountManager.getInstance().isLoggedIn) {
                refresh()
                // Updated after the refresh so that only a further login change triggers another
                // reload.
                wasLoggedIn = AccountManager.getInstance().isLoggedIn
            }
        }

        tabViewModel.bannerBackgroundColorChanged.value = bannerColor
        // A scroll delta of 0 recomputes alpha from the current scroll position, since this tab
        // may have been scrolled while another tab owned the toolbar.
        scrollListener.onScrolled(view.getRecyclerView(), 0, 0)
        view.setRefreshHeaderViewMode(adapter.isStaggered)
    }

    override fun refresh() {
        // Only registers this presenter as the loader's listener; pages then arrive through
        // loadPage.
        pageLoader.addListener(this)
    }

    override fun loadPage(page: String?) {
        pageLoader.startLoading()

        val errorHandler = ApiErrorHelper.createErrorHandler { message ->
            view.showError(adapter.isEmpty, message)
        }

        // doFinally also runs when onDestroyView clears the disposables, so the loading flag and
        // the refresh view are reset even if a request is cancelled. On success, the next key and
        // the hasMore flag go back to the loader for the following loadMore call.
        val disposable = repository.getPageData(page)
                .compose(NetTransformer.ioToMain())
                .doFinally { onLoadFinished() }
                .doOnEvent { pageEvent, error -> onLoadEvent(pageEvent, error) }
                .subscribeBy(onError = errorHandler, onSuccess = {
                    adapter.append(it, pageLoader.isRest)
                    pageLoader.updatePage(it.next, it.hasMore)
                    view.setRefreshHeaderViewMode(adapter.isStaggered)
                    view.setEmptyState(adapter.isEmpty)
                })

        disposables.add(disposable)
    }

    private fun onLoadFinished() {
        pageLoader.stopLoading()
        view.stopRefreshView()
    }

    private fun onLoadEvent(pageEvent: PageEvent?, error: Throwable?) {
        // The pageEvent and error arguments are ignored, so a failed first load also counts as
        // done.
        pendingInitialLoad = false
    }
}
