/*
 * A pull-to-refresh header that grows a centered pulse loading view from 0 up to baseScale as the
 * pull reaches the header height. It also hands each raw pull position to refreshPositionChanged.
 * Show, animate, complete and reset follow the same callback order as RatioRefreshHeader:
 * completion stores the current scale, and reset restores it to 1. Unlike that header, the scale
 * is written on every position change, even while the view is running.
 */
package live.kuaidian.tv.view.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.min
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.R
import live.kuaidian.tv.view.loading.PulseLoadingView
import me.dkzwm.widget.srl.SmoothRefreshLayout
import me.dkzwm.widget.srl.extra.IRefreshView
import me.dkzwm.widget.srl.indicator.IIndicator

/**
 * 根据刷新状态比例进行缩放的刷新头部
 *
 */
class ScaleRefreshHeader @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
): FrameLayout(context, attrs, defStyle), IRefreshView<IIndicator> {
    private val loadingView = PulseLoadingView(context)
    /**
     * Serves both as the header height and as the pull distance at which the view reaches
     * baseScale.
     */
    private val headerHeight = ViewUtils.getDimensionPixelSizeById(context, R.dimen.mtrl_space_56)
    private var baseScale: Float = 1f

    /**
     * Gets the indicator's currentPos, or 0 when the indicator is null.
     */
    var refreshPositionChanged: ((Int) -> Unit)? = null

    init {
        addView(loadingView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))

        loadingView.visibility = View.INVISIBLE
    }

    override fun getCustomHeight(): Int {
        return headerHeight
    }

    override fun onRefreshBegin(layout: SmoothRefreshLayout, indicator: IIndicator) {
        loadingView.allowAnimate = true
    }

    override fun onRefreshComplete(layout: SmoothRefreshLayout, isSuccessful: Boolean) {
        loadingView.allowAnimate = false
        // Keeping the scale at completion makes the view shrink from that size as the header
        // closes.
        baseScale = loadingView.scaleX
    }

    override fun onReset(layout: SmoothRefreshLayout) {
        loadingView.visibility = View.INVISIBLE
        baseScale = 1f
    }

    override fun onRefreshPrepare(layout: SmoothRefreshLayout) {
        loadingView.visibility = View.VISIBLE
    }


    override fun onRefreshPositionChanged(layout: SmoothRefreshLayout, status: Byte, indicator: IIndicator?) {
        val y = indicator?.currentPos ?: 0
        // Example: with a 56 px header and a 28 px pull, range = 0.5 and the scale is 0.5 when
        // baseScale is 1. Any pull of 56 px or more is clamped to 1.
        val range = min(y / headerHeight.toFloat(), 1f)
        val progress = 0f + (baseScale - 0f) * range
        loadingView.scaleX = progress
        loadingView.scaleY = progress

        refreshPositionChanged?.invoke(y)
    }

    override fun onFingerUp(layout: SmoothRefreshLayout, indicator: IIndicator) = Unit

    override fun onPureScrollPositionChanged(layout: SmoothRefreshLayout, status: Byte, indicator: IIndicator) = Unit

    override fun getView(): ScaleRefreshHeader {
        return this
    }

    override fun getStyle(): Int {
        return 0
    }

    override fun getType(): Int {
        return 0
    }
}
