/*
 * Shows a paged two-column staggered grid of Section items for green mode and keeps it refreshed
 * through a pull-to-refresh header. Pages come from GreenModeCache through loadPage, which the
 * paging adapter drives as its PageLoadCallback; work runs on IO and results arrive on the main
 * thread. After each page, the presenter's banner-first flag sets the header style, and the
 * header's pull ratio resizes a leading banner. Window insets place the toolbar and its gradient
 * background. EventBus delivery is live only between onResume and onPause, and it opens collection
 * details.
 */
package live.kuaidian.tv.ui.greenmode.page

import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.paging.async.PageResult
import li.etc.paging.common.PagingConfig
import li.etc.paging.pageloader3.PageLoadCallback
import li.etc.skycommons.eventbus.EventBusHelper
import li.etc.skycommons.os.ScreenUtils
import li.etc.skycommons.os.hasViewLifecycleOwner
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.RefreshListBinding2
import live.kuaidian.tv.event.ShowCollectionEvent
import live.kuaidian.tv.model.section.Section
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseRefreshFragment
import live.kuaidian.tv.ui.greenmode.collectiondetail.GreenCollectionDetailActivity
import live.kuaidian.tv.ui.greenmode.page.adapter.GreenModePageAdapter
import live.kuaidian.tv.ui.greenmode.password.GreenModeFragment
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator
import live.kuaidian.tv.view.recyclerview.c.GridSpacingItemDecoration
import live.kuaidian.tv.view.recyclerview.e.CollectionPagingAdapter
import live.kuaidian.tv.view.recyclerview.scroll.RecyclerScrollListener
import live.kuaidian.tv.view.refresh.RatioRefreshHeader
import live.kuaidian.tv.view.refresh.RefreshController
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 青少年模式主页------分页列表
 */
class GreenModePageFragment : BaseRefreshFragment(R.layout.fragment_green_mode_page), PageLoadCallback {
    /**
     * Assigned in onCreate, so loadPage must not run before onCreate.
     */
    private lateinit var repository: GreenModeCache
    private val viewBinding by viewBinding(RefreshListBinding2::bind)
    private val adapter = CollectionPagingAdapter<Section>()
    /**
     * Shared by the adapter, the spacing decoration and updateBannerState, which all read its
     * isBannerFirst state.
     */
    private val presenter by lazy { GreenModePageAdapter() }
    /**
     * Assigned in onViewCreated; applyBannerRatio reads it, so header callbacks must not fire
     * before the view exists.
     */
    private lateinit var staggeredGridLayoutManager: StaggeredGridLayoutManager
    /**
     * Read once at construction and added to the gradient's start offset on API 21 and above.
     */
    private val statusBarHeight = ScreenUtils.getStatusBarHeight()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        repository = GreenModeCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 根据 inset 改变 padding
        ViewAnimations.setInsetsListener(viewBinding.root) { _, insets: WindowInsetsCompat ->
            val top: Int = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top
            // Only the bottom padding changes, to the navigation bar height, so the last grid rows
            // can scroll clear of that bar.
            viewBinding.recyclerView.setPadding(
                viewBinding.recyclerView.paddingLeft,
                viewBinding.recyclerView.paddingTop,
                viewBinding.recyclerView.paddingRight,
                insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom,
            )
            // Uses the status bar inset ignoring visibility, so the toolbar still leaves room when
            // the status bar is hidden.
            viewBinding.toolbarLayout.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = top
            }
            viewBinding.toolbarBackgroundView.updateLayoutParams<ViewGroup.LayoutParams> {
                // Background grows by the same inset, e.g. a 100px dimension with a 60px status
                // bar gives 160px.
                height = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.tab_background_view_height) + top
            }
        }

        // 初始化 RecyclerView
        staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        viewBinding.recyclerView.apply {
            layoutManager = staggeredGridLayoutManager
            itemAnimator = ChapterItemAnimator()
            adapter = this@GreenModePageFragment.adapter.createAdapter(this@GreenModePageFragment.presenter, null)
            // A lambda is passed rather than a value, so the decoration can consult the banner
            // state after pages load.
            addItemDecoration(GridSpacingItemDecoration(2) { presenter.isBannerFirst() })
            addOnScrollListener(RecyclerScrollListener())
        }

        // 初始化 toolbarBackgroundView
        viewBinding.toolbarBackgroundView.background =
            PaintDrawable().apply {
                shape = RectShape()
                setShaderFactory(object : ShapeDrawable.ShaderFactory() {
                    override fun resize(width: Int, height: Int): Shader? {
                        // This local shadows the field, which is why the field is reached through
                        // this@GreenModePageFragment below.
                        var statusBarHeight = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.mtrl_space_48).toFloat()
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            statusBarHeight += this@GreenModePageFragment.statusBarHeight
                        }
                        // Vertical gradient from opaque to translucent to fully transparent,
                        // running between the start offset and the bottom. CLAMP keeps the area
                        // above the start at the first colour.
                        return LinearGradient(
                            0f, statusBarHeight, 0f, height.toFloat(),
                            intArrayOf(0xFF101010.toInt(), 0x66101010, 0x101010), null,
                            Shader.TileMode.CLAMP
                        )
                    }
                })
            }

        // Tapping reconnect on the empty view reloads the list from the first page via
        // adapter.refresh.
        viewBinding.emptyView.EmptyStatusDelegate().setReconnectListener { adapter.refresh() }.reconnectWith(adapter)

        viewBinding.closeButton.setOnClickListener { onButtonClick(it) }
    }

    override fun createRefreshHelper(): RefreshController {
        return RefreshController(viewBinding.refreshLayout).let {
            val header = RatioRefreshHeader(requireContext()).apply {
                // Each pull ratio reported by the header is forwarded to applyBannerRatio, which
                // stretches a leading banner.
                this.ratioListener = { ratio -> this@GreenModePageFragment.applyBannerRatio(ratio) }
            }
            with(viewBinding.refreshLayout) {
                // Ratios set the refresh trigger and hold distance at 0.6 of the header height,
                // and cap pulling at the full header height.
                setRatioOfHeaderToRefresh(0.6f)
                setMaxMoveRatioOfHeader(1f)
                setRatioToKeepHeader(0.6f)
            }
            RefreshController(viewBinding.refreshLayout, header).apply {
                // Pull-to-refresh and the empty-view reconnect both go through adapter.refresh.
                refreshListener = { adapter.refresh() }
            }
        }
    }

    /**
     * The lazy-data helper starts loading by asking the adapter to load with this fragment as the
     * page callback.
     */
    override fun createLazyDataHelper() = PagingConfig({ adapter.load(this@GreenModePageFragment) })
    /**
     * doOnEvent fires for both success and error to notify the lazy-data helper. doFinally then
     * ends the refresh animation and the adapter's loading state. The subscription is held in
     * disposables so it can be cancelled.
     */
    override fun loadPage(lastKey: String?) {
        disposables.add(
            repository.loadPage(lastKey)
                .compose { transformSingle(it) }
                .doOnEvent { collectionComposite: PageResult<List<Section>>?, error: Throwable? ->
                    onLoadError(
                        collectionComposite,
                        error
                    )
                }
                .doFinally { refreshAndClear() }
                .subscribeBy(
                    onError = ErrorMessageHandler.wrapCallback { adapter.showError(it) },
                    onSuccess = { result ->
                        adapter.submitResult(result)
                        // 更改 refreshLayout 的触发状态
                        updateBannerState(presenter.isBannerFirst())
                    }
                )
        )
    }

    private fun <T : Any> transformSingle(
        it: Single<T>,
    ): SingleSource<T> = RxSchedulers.subscribeOnIoObserveMain(it)

    /**
     * Runs on every outcome, success included; both arguments are ignored.
     */
    private fun onLoadError(
        collectionComposite: PageResult<List<Section>>?,
        error: Throwable?,
    ) = lazyDataHelper.fetchCompleted()

    private fun refreshAndClear() {
        refreshHelper.refreshLayout.refreshComplete()
        adapter.loadCompleted()
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so the fragment only receives events while
        // resumed.
        EventBusHelper.registerSafely(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showCollectionEvent(event: ShowCollectionEvent) {
        GreenCollectionDetailActivity.startActivity(requireActivity(), event.collectionComposite)
    }

    private fun applyBannerRatio(bannerRatio: Float) {
        // Child 0 is the first attached view, which is the top visible item rather than
        // necessarily adapter position 0; nothing happens when no child is attached.
        val firstItemView = staggeredGridLayoutManager.getChildAt(0) ?: return
        // 存在 Banner
        if (staggeredGridLayoutManager.getItemViewType(firstItemView) != R.layout.item_feed_banner) {
            return
        }

        firstItemView.apply {
            updateLayoutParams {
                // Height follows width, e.g. a 1000px-wide banner at ratio 0.5 becomes 500px tall.
                height = (firstItemView.width * bannerRatio).toInt()
            }
        }

        viewBinding.recyclerView.requestLayout()
    }

    /**
     * 根据当前是否有顶部 Banner 控制刷新控件的样式
     */
    private fun updateBannerState(hasBanner: Boolean) {
        // Page results can arrive after the view is destroyed, and the view binding would then be
        // unusable.
        if (!hasViewLifecycleOwner()) return
        (refreshHelper.headerView as? RatioRefreshHeader)?.hasBanner = hasBanner
        // With a banner the content id is set to -1; otherwise it is set to the recycler view's
        // id.
        viewBinding.refreshLayout.setContentResId(if (hasBanner) -1 else viewBinding.recyclerView.id)
    }

    private fun onButtonClick(it: View) {
        // The close button leaves this page by starting GreenModeFragment.
        GreenModeFragment.start(requireActivity())
    }
}
