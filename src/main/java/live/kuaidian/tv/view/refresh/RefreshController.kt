/*
 * Wraps a SmoothRefreshLayout for refresh-only use. It installs the given header, or by default a
 * ScaleRefreshHeader that forwards pull positions. It turns off load-more and overscroll and
 * forwards onRefreshing to refreshListener. scrollToTop moves the scroll target back to its start
 * and then starts a refresh.
 */
package live.kuaidian.tv.view.refresh

import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import me.dkzwm.widget.srl.SmoothRefreshLayout
import me.dkzwm.widget.srl.extra.IRefreshView
import me.dkzwm.widget.srl.indicator.IIndicator

class RefreshController {

  @JvmField
  val refreshLayout: SmoothRefreshLayout

  val headerView: IRefreshView<IIndicator>?

  var refreshListener: (() -> Unit)? = null

  /**
   * Handed to the default header only once, in the constructor. Assigning it later does not reach
   * that header.
   */
  var refreshPositionChanged: ((position: Int) -> Unit)? = null

  constructor(refreshLayout: SmoothRefreshLayout, headerView: IRefreshView<IIndicator>? = null, refreshPositionChanged: ((position: Int) -> Unit)? = null ) {
    this.refreshLayout = refreshLayout
    this.headerView = headerView
    this.refreshPositionChanged = refreshPositionChanged

    // A ScaleRefreshHeader is created only when no header is passed in.
    val header = this.headerView ?: ScaleRefreshHeader(refreshLayout.context).apply { this.refreshPositionChanged = this@RefreshController.refreshPositionChanged }

    refreshLayout.setHeaderView(header)

    refreshLayout.apply {
      // Load-more is turned off in every form, so onLoadingMore below stays a no-op. The header
      // takes 500 ms to close.
      setDisableLoadMore(true)
      setDisablePerformLoadMore(true)
      setEnableAutoLoadMore(false)
      setEnableOverScroll(false)
      setDisableWhenAnotherDirectionMove(true)
      setEnableCompatSyncScroll(true)
      setEnablePerformFreshWhenFling(false)
      setDurationToCloseHeader(500)
      setOnRefreshListener(object : SmoothRefreshLayout.OnRefreshListener {
        override fun onRefreshing() {
          this@RefreshController.refreshListener?.invoke()
        }

        override fun onLoadingMore() = Unit
      })
    }

  }

  fun scrollToTop () {
    // Returns early during a refresh so that no second refresh is started.
    if (refreshLayout.isRefreshing) {
      return
    }

    // Only these three view types are scrolled back. For any other scroll target the refresh still
    // starts.
    when (val view = refreshLayout.scrollTargetView) {
      is RecyclerView -> view.scrollToPosition(0)
      is ScrollView -> view.scrollTo(0, 0)
      is NestedScrollView -> view.scrollTo(0, 0)
    }

    refreshLayout.autoRefresh()
  }

  val isRefreshing: Boolean
    get() = refreshLayout.isRefreshing

}
