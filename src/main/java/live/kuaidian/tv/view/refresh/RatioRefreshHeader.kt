/*
 * A pull-to-refresh header for SmoothRefreshLayout that moves a pulse loading view down with the
 * pull, scales it, and reports a ratio to a listener. The layout drives it in order:
 * onRefreshPrepare shows the view, onRefreshBegin lets it animate, onRefreshComplete stops the
 * animation and keeps its scale as baseScale, and onReset hides it and sets baseScale back to 1.
 * onRefreshPositionChanged adds the tab height to the pull position and maps the result into three
 * zones, bounded by triggerStart and maxTranslation. Those two bounds are fixed in init.
 */
package live.kuaidian.tv.view.refresh

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.min
import li.etc.skycommons.os.ScreenUtils
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.view.loading.PulseLoadingView
import me.dkzwm.widget.srl.SmoothRefreshLayout
import me.dkzwm.widget.srl.extra.IRefreshView
import me.dkzwm.widget.srl.indicator.IIndicator

/**
 * 根据刷新状态比例进行缩放的刷新头部
 *
 */
class RatioRefreshHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), IRefreshView<IIndicator> {
    /**
     * 状态栏高度
     */
    private val statusBarHeight: Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ScreenUtils.getStatusBarHeight() else 0

    private val loadingView = PulseLoadingView(context)

    /**
     * 标签栏高度
     */
    private val tabHeight: Int = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.tab_layout_height)

    /**
     * 加载视图与头部的重叠偏移
     */
    private val overlapOffset: Int = ViewUtils.dpToPx(32f)

    /**
     * 头部高度
     */
    private var headerHeight: Int

    /**
     * 基础缩放
     */
    private var baseScale: Float = 1f

    /**
     * Chooses the scale the loading view starts from once the position passes triggerStart: 0.5
     * when true, 0.3 when false.
     */
    var hasBanner: Boolean = true

    /**
     * Receives 1 + current / maxTranslation * 0.2 on every position change. Once current reaches
     * maxTranslation it is held at exactly 1.2.
     */
    var ratioListener: ((ratio: Float) -> Unit)? = null

    companion object {
        /**
         * The largest extra amount added to the ratio passed to ratioListener.
         */
        private const val DELAY_RANGE_PER = 0.2f
    }

    /**
     * 开始缩放的位置
     */
    private var triggerStart: Int = 0

    /**
     * 开始缩放范围
     */
    private var translationRange: Float = 0f

    /**
     * 最大偏移量
     */
    private var maxTranslation: Int = 0


    init {
        headerHeight = ViewUtils.dpToPx(110f) + statusBarHeight

        // Example with a 48 px tab height, a 24 px status bar and 1 px per dp: triggerStart = 48 +
        // 24 - 32 = 40, headerHeight = 134, maxTranslation = 102 and translationRange = 62.
        triggerStart = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.tab_layout_height) + statusBarHeight - overlapOffset
        maxTranslation = headerHeight - overlapOffset
        translationRange = (maxTranslation - triggerStart).toFloat()

        addView(loadingView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))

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
        // Keeping the scale the view had when the refresh ended lets the closing header shrink it
        // from there instead of jumping back to full size.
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
        // The tab height is added, so even with no pull the view sits tabHeight pixels down.
        var current = ((indicator?.currentPos ?: 0) + tabHeight).toFloat()
        var progress: Float
        val ratio: Float
        // Using the numbers above with hasBanner true, current = 71 falls in the middle zone.
        // There p = 31, which is half of 62, so progress = 0.5 + (1 - 0.5) * 0.5 = 0.75 and ratio
        // ≈ 1 + 71 / 102 * 0.2 ≈ 1.139. Below triggerStart the view has scale 0, and past
        // maxTranslation it is pinned there at baseScale.
        if (current < triggerStart) {
            progress = 0f
            ratio = (1f + current / maxTranslation * DELAY_RANGE_PER)
        } else if (current >= maxTranslation) {
            progress = baseScale
            current = maxTranslation.toFloat()
            ratio = 1 + DELAY_RANGE_PER
        } else {
            val p = current - triggerStart
            progress = if (hasBanner) 0.5f else 0.3f
            progress += (baseScale - progress) * min(p / translationRange, 1f)
            ratio = (1f + current / maxTranslation * DELAY_RANGE_PER)
        }
        loadingView.translationY = current

        // Scale is written only while the loading view reports it is not running, so the pull does
        // not override its scale during the refresh.
        if (!loadingView.isRunning()) {
            loadingView.scaleY = progress
            loadingView.scaleX = progress
        }

        ratioListener?.invoke(ratio)
    }

    override fun onFingerUp(layout: SmoothRefreshLayout, indicator: IIndicator) = Unit

    override fun onPureScrollPositionChanged(layout: SmoothRefreshLayout, status: Byte, indicator: IIndicator) = Unit

    override fun getView(): RatioRefreshHeader {
        return this
    }

    override fun getStyle(): Int {
        return 2
    }

    override fun getType(): Int {
        return 0
    }
}
