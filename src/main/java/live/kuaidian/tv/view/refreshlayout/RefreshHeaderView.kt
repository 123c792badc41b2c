package live.kuaidian.tv.view.refreshlayout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import li.etc.skycommons.view.DimenUtils

import live.kuaidian.tv.view.loading.TvPageLoadingView

import me.dkzwm.widget.srl.a.a_2
import me.dkzwm.widget.srl.b.b

class RefreshHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle), a_2<b> {

    private val loadingView: TvPageLoadingView = TvPageLoadingView(context)

    init {
        // The loading view starts hidden and is shown only between b() and a(), so the header is
        // blank outside a refresh.
        addView(loadingView, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
        loadingView.visibility = View.INVISIBLE
    }

    override fun getStyle(): Int = 0

    override fun getType(): Int = 0

    /**
     * The header height is fixed at 56dp and converted to pixels for the current screen density.
     */
    override fun getCustomHeight(): Int = DimenUtils.dp2px(56F)

    override fun a() {
        loadingView.visibility = View.INVISIBLE
    }

    override fun b() {
        loadingView.visibility = View.VISIBLE
    }

    override fun getView(): RefreshHeaderView = this
}
