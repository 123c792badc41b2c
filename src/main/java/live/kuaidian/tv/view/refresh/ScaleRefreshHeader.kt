package live.kuaidian.tv.view.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.min
import li.etc.skycommons.os.ContextUtils
import live.kuaidian.tv.R
import live.kuaidian.tv.view.loading.PulseLoadingView
import me.dkzwm.widget.srl.a.a_2
import me.dkzwm.widget.srl.b.b

/**
 * 根据刷新状态比例进行缩放的刷新头部
 *
 */
class ScaleRefreshHeader @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
): FrameLayout(context, attrs, defStyle), a_2<b> {
    private val loadingView = PulseLoadingView(context)
    private val headerHeight = ContextUtils.getDimensionPixelSize(context, R.dimen.mtrl_space_56)
    private var baseScale: Float = 1f

    var refreshPositionChanged: ((Int) -> Unit)? = null

    init {
        addView(loadingView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))

        loadingView.visibility = View.INVISIBLE
    }

    override fun getCustomHeight(): Int {
        return headerHeight
    }

    override fun c() {
        loadingView.allowAnimate = true
    }

    override fun d() {
        loadingView.allowAnimate = false
        baseScale = loadingView.scaleX
    }

    /**
     * Reset hides the spinner and drops the scale kept from the last refresh, so the next pull
     * grows to full size again.
     */
    override fun a() {
        loadingView.visibility = View.INVISIBLE
        baseScale = 1f
    }

    override fun b() {
        loadingView.visibility = View.VISIBLE
    }


    /**
     * Scale grows from 0 to baseScale over the first headerHeight pixels of pull, then stays at
     * baseScale; e.g. 28px of a 56px header gives half of baseScale.
     */
    override fun a(indicator: b?) {
        val y = indicator?.i() ?: 0
        val range = min(y / headerHeight.toFloat(), 1f)
        val progress = 0f + (baseScale - 0f) * range
        loadingView.scaleX = progress
        loadingView.scaleY = progress

        // Raw pull offset is forwarded on every position change, including offsets past the header
        // height.
        refreshPositionChanged?.invoke(y)
    }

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
