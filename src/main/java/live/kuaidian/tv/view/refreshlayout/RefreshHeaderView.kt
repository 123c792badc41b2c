/*
 * Supplies a pull-to-refresh header for SmoothRefreshLayout that shows only a centred
 * TvPageLoadingView. The loading view stays invisible until the layout calls onRefreshPrepare, and
 * onReset hides it again. Every other refresh callback does nothing. The header height is fixed at
 * 56dp through getCustomHeight.
 */
package live.kuaidian.tv.view.refreshlayout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import li.etc.skycommons.view.ViewUtils

import live.kuaidian.tv.view.loading.TvPageLoadingView

import me.dkzwm.widget.srl.SmoothRefreshLayout
import me.dkzwm.widget.srl.extra.IRefreshView
import me.dkzwm.widget.srl.indicator.IIndicator

class RefreshHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle), IRefreshView<IIndicator> {

    private val loadingView: TvPageLoadingView = TvPageLoadingView(context)

    init {
        // -2 is WRAP_CONTENT, so the loading view keeps its own size and sits centred in the
        // header; it starts invisible so nothing shows before a refresh is prepared.
        addView(loadingView, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
        loadingView.visibility = View.INVISIBLE
    }

    override fun getStyle(): Int = 0

    override fun getType(): Int = 0

    /**
     * Converted from dp on each call, so the pixel height follows the device density.
     */
    override fun getCustomHeight(): Int = ViewUtils.dpToPx(56F)

    override fun onReset(layout: SmoothRefreshLayout) {
        loadingView.visibility = View.INVISIBLE
    }

    override fun onRefreshPrepare(layout: SmoothRefreshLayout) {
        loadingView.visibility = View.VISIBLE
    }

    override fun onFingerUp(layout: SmoothRefreshLayout, indicator: IIndicator) = Unit

    override fun onRefreshBegin(layout: SmoothRefreshLayout, indicator: IIndicator) = Unit

    override fun onRefreshComplete(layout: SmoothRefreshLayout, isSuccessful: Boolean) = Unit

    override fun onRefreshPositionChanged(layout: SmoothRefreshLayout, status: Byte, indicator: IIndicator) = Unit

    override fun onPureScrollPositionChanged(layout: SmoothRefreshLayout, status: Byte, indicator: IIndicator) = Unit

    override fun getView(): RefreshHeaderView = this
}
