/*
 * Shows one feed category as a paged two-column staggered grid and drives the parent's floating
 * toolbar from it. onCreate builds the FeedCategory from the fragment arguments, and onViewCreated
 * wraps FeedAdapter in the paging adapter. The lazy data helper starts pagingAdapter.load, which
 * calls back into loadPage; each result is submitted and the banner state is re-applied. While the
 * fragment is resumed, the banner's colour and scroll offset are pushed into the parent-scoped
 * FeedToolbarViewModel as a background colour and a toolbar alpha.
 */
package live.kuaidian.tv.ui.feed

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import io.reactivex.rxjava3.kotlin.subscribeBy
import kotlin.math.abs
import li.etc.paging.common.PagingConfig
import li.etc.paging.pageloader3.PageLoadCallback
import li.etc.skycommons.os.ScreenUtils
import li.etc.skycommons.os.hasViewLifecycleOwner
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.binding.RefreshListBinding
import live.kuaidian.tv.model.section.Section
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedad.FeedAdLoader
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseRefreshFragment
import live.kuaidian.tv.ui.feed.adapter.FeedAdapter
import live.kuaidian.tv.ui.home.HomeViewModel
import live.kuaidian.tv.view.recyclerview.b.FadeItemAnimator
import live.kuaidian.tv.view.recyclerview.c.GridSpacingItemDecoration
import live.kuaidian.tv.view.recyclerview.e.CollectionPagingAdapter
import live.kuaidian.tv.view.recyclerview.scroll.RecyclerScrollListener
import live.kuaidian.tv.view.refresh.RatioRefreshHeader
import live.kuaidian.tv.view.refresh.RefreshController

class FeedCollectionFragment : BaseRefreshFragment(R.layout.fragment_feed_collection), PageLoadCallback {

    private val homeViewModel: HomeViewModel by activityViewModels()
    /**
     * Scoped to the parent fragment, so every tab under that parent writes to the same toolbar
     * state.
     */
    private val toolbarViewModel: FeedToolbarViewModel by viewModels({ requireParentFragment() })

    private val viewBinding: RefreshListBinding by viewBinding(RefreshListBinding::bind)

    /**
     * Assigned in onCreate, and feedAdapter's lazy initializer reads it, so feedAdapter must not
     * be touched before onCreate.
     */
    private lateinit var repository: FeedCategory
    private val pagingAdapter = CollectionPagingAdapter<Section>()

    private lateinit var staggeredGridLayoutManager: StaggeredGridLayoutManager

    /**
     * The subscribe tab enables latest progress and unread counts. The banner listener records and
     * publishes a colour only while this fragment is resumed, so a tab that is not showing cannot
     * recolour the shared toolbar.
     */
    private val feedAdapter: FeedAdapter by lazy {
        FeedAdapter(repository.moduleTitle).apply {
            if (repository.isSubscribeTab) {
                config = FeedDisplayOptions.DefaultHolder().apply {
                    instance.showLatestProgress = true
                    instance.showUnReadCount = true
                }.instance
            }
            bannerChangeListener = {
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    bannerColor = it
                    toolbarViewModel.bannerBackgroundColorChanged.value = it
                }
            }
        }
    }
    /**
     * Last colour reported while resumed; onResume republishes it when this tab returns to the
     * front.
     */
    private var bannerColor = 0
    /**
     * Captured only for the subscribe tab when the view is created; onResume compares it with the
     * current session.
     */
    private var loggedIn = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = requireArguments()
        val adLoader = FeedAdLoader(requireActivity(), lifecycle)
        repository = FeedCategory(arguments, adLoader)
        screenTrackProperties["title"] = repository.categoryName
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Two spans; the scroll listener sizes its per-span array from spanCount.
        staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        viewBinding.recyclerView.apply {
            layoutManager = staggeredGridLayoutManager
            itemAnimator = FadeItemAnimator()
            // The lambda is asked at layout time, so spacing follows whether the current data
            // starts with a banner.
            addItemDecoration(GridSpacingItemDecoration(2) { feedAdapter.hasBannerAtTop() })
            adapter = pagingAdapter.createAdapter(feedAdapter, null)
            addOnScrollListener(RecyclerScrollListener())
            addOnScrollListener(scrollListener)
        }
        // Reconnect retries by refreshing the paging adapter. The subscribe tab swaps in its own
        // empty icon and text.
        viewBinding.emptyView.EmptyStatusDelegate().setReconnectListener {
            pagingAdapter.refresh()
        }.apply {
            if (repository.isSubscribeTab) {
                loggedIn = UserSession.instance.isLoggedIn()
                showErrorCode(
                    R.drawable.ic_empty_subscribe,
                    App.context.getString(R.string.empty_subscribe)
                )
            }
        }.reconnectWith(pagingAdapter)
        // Observed with the view lifecycle owner, so events stop arriving once the view is
        // destroyed.
        homeViewModel.refreshEvent.observe(viewLifecycleOwner, ::onRefreshEvent)
    }

    /**
     * The header's ratio callback resizes the banner while the header is pulled. The refresh
     * itself reloads through the paging adapter.
     */
    override fun createRefreshHelper(): RefreshController {
        val headerView = RatioRefreshHeader(requireContext()).apply {
            ratioListener = ::updateBannerHeight
        }
        val root = viewBinding.root.apply {
            setRatioOfHeaderToRefresh(.6f)
            setMaxMoveRatioOfHeader(1f)
            setRatioToKeepHeader(.6f)
        }
        return RefreshController(root, headerView).apply {
            refreshListener = { pagingAdapter.refresh() }
        }
    }

    /**
     * The first lambda loads with this fragment as the PageLoadCallback. The second lambda
     * refreshes only when the category asks for frequent refreshes.
     */
    override fun createLazyDataHelper(): PagingConfig {
        return PagingConfig({
            pagingAdapter.load(this)
        }, {
            if (repository.shouldRefreshFrequently) {
                pagingAdapter.refresh()
            }
        })
    }

    /**
     * Null and other ids are ignored. The home button scrolls to the top only while this fragment
     * is resumed and no page is loading.
     */
    private fun onRefreshEvent(resId: Int?) {
        if (null == resId) return
        if (resId == R.id.home_navigation_home_button) {
            if (isResumed && !pagingAdapter.isLoading()) {
                refreshHelper.scrollToTop()
            }
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {

        // The status bar height is counted only on API 21 and later; otherwise it is 0.
        private val statusBarHeight =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ScreenUtils.getStatusBarHeight() else 0

        private val tabBottom = (ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.tab_layout_height)
                + statusBarHeight)

        // Example: with width 1080, status bar 72 and tab height 144, tabBottom is 216 and this is
        // 612. A top edge of -414 gives alpha (414-216)/(612-216) = 0.5.
        private val halfScreenBoundary = App.screenWidth / 2 + statusBarHeight

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (isResumed) {
                if (feedAdapter.hasBannerAtTop()) {
                    val layoutManager = recyclerView.layoutManager
                    val staggeredGridLayoutManager = layoutManager as? StaggeredGridLayoutManager ?: return
                    // One position per span.
                    val firstVisibleItemPositions = staggeredGridLayoutManager.findFirstVisibleItemPositions(null)
                    // Alpha is only recomputed while item 0 is among the first visible items.
                    // After that, the last published value stays.
                    if (firstVisibleItemPositions.contains(0) || !feedAdapter.hasBannerAtTop()) {
                        val positions = IntArray(staggeredGridLayoutManager.spanCount)
                        firstVisibleItemPositions.forEachIndexed { index, pos ->
                            staggeredGridLayoutManager.findViewByPosition(pos)?.let { view ->
                                val lp = view.layoutParams as RecyclerView.LayoutParams
                                // Spans whose view is not found keep 0, which takes part in the
                                // minimum below.
                                positions[index] = staggeredGridLayoutManager.getDecoratedTop(view) - lp.topMargin
                            }
                        }
                        // The minimum across spans is the edge that has scrolled furthest up.
                        val topEdge = positions.minOrNull() ?: return
                        // Toolbar stays hidden under the tab bar and fades in until half a screen width is scrolled
                        val alpha = abs(topEdge).let {
                            when {
                                it < tabBottom -> 0f
                                it < halfScreenBoundary -> (it - tabBottom).toFloat() / (halfScreenBoundary - tabBottom)
                                else -> 1f
                            }
                        }
                        toolbarViewModel.floatToolbarAlpha.value = alpha
                    }
                } else {
                    // Without a banner, the toolbar is fully opaque.
                    toolbarViewModel.floatToolbarAlpha.value = 1f
                }
            }
        }
    }

    override fun onResume() {
        // When the login state changed while away, the lazy data helper is reset before
        // super.onResume runs.
        if (repository.isSubscribeTab && loggedIn != UserSession.instance.isLoggedIn()) {
            loggedIn = UserSession.instance.isLoggedIn()
            lazyDataHelper.reset()
        }
        super.onResume()
        toolbarViewModel.bannerBackgroundColorChanged.value = bannerColor
        // A zero-distance scroll recomputes the alpha for the current position, since another tab
        // may have changed the shared toolbar.
        scrollListener.onScrolled(viewBinding.recyclerView, 0, 0)
        applyBannerState(feedAdapter.hasBannerAtTop())
    }

    /**
     * Called from onResume and from load results; it does nothing when there is no view. With a
     * banner the content id is NO_ID; otherwise it is the recycler view's id.
     */
    private fun applyBannerState(hasBanner: Boolean) {
        if (hasViewLifecycleOwner()) {
            (refreshHelper.headerView as? RatioRefreshHeader)?.hasBanner = hasBanner
            viewBinding.root.setContentResId(if (hasBanner) View.NO_ID else viewBinding.recyclerView.id)
        }
    }

    /**
     * doFinally runs after either success or error; it ends the paging load and the refresh
     * animation. doOnEvent notifies the lazy helper in both cases, and errors become a message
     * shown by the paging adapter.
     */
    override fun loadPage(cursor: String?) {
        disposables.add(
            repository.loadCategoryPage(cursor).compose {
                RxSchedulers.subscribeOnIoObserveMain(it)
            }.doFinally {
                onRequestFinished()
            }.doOnEvent { _, _ ->
                onFetchCompleted()
            }.subscribeBy(ErrorMessageHandler.wrapCallback { message ->
                pagingAdapter.showError(message)
            }) {
                pagingAdapter.submitResult(it)
                // Re-checked after every page, since new data can add or remove the top banner.
                applyBannerState(feedAdapter.hasBannerAtTop())
            }
        )
    }

    private fun onRequestFinished() {
        pagingAdapter.loadCompleted()
        refreshHelper.refreshLayout.refreshComplete()
    }

    private fun onFetchCompleted() {
        lazyDataHelper.fetchCompleted()
    }

    /**
     * Acts only when the first child is a banner. Example: width 1080 and ratio 0.5 give height
     * 540, then a relayout is requested.
     */
    private fun updateBannerHeight(ratio: Float) {
        staggeredGridLayoutManager.getChildAt(0)?.let {
            if (staggeredGridLayoutManager.getItemViewType(it) == R.layout.item_feed_banner) {
                val layoutParams = it.layoutParams
                layoutParams.height = (ratio * it.width).toInt()
                it.layoutParams = layoutParams
                viewBinding.recyclerView.requestLayout()
            }
        }
    }

    companion object {
        /**
         * The uuid and title go into the arguments that onCreate passes to FeedCategory.
         */
        fun make(uuid: String, title: String): FeedCollectionFragment = FeedCollectionFragment().apply {
            arguments = Bundle().apply {
                putString("bundle_uuid", uuid)
                putString("bundle_title", title)
            }
        }
    }

}
