/*
 * Shows a square, screen-wide, horizontally scrolling banner carousel with a page indicator and a
 * title and subtitle area over a vertical gradient. bind stores the tracking properties and the
 * page callback, then renderBanners copies the list, fills the adapter, builds the indicator and
 * scrolls to the display position of the first real banner. After that, each snap change maps the
 * adapter position back to a real index, moves the indicator, rebinds the text and reports a page
 * index. That index is read from pageIndexByUuid, which the adapter fills through
 * notifyBannerChanged, so the reported number is whatever the adapter last recorded for the
 * selected image uuid.
 */
package live.kuaidian.tv.ui.feed.holder

import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import java.util.Collections
import java.util.HashMap
import li.etc.skycommons.view.snap.SnapPositionListener
import live.kuaidian.tv.App
import live.kuaidian.tv.binding.FeedBannerBinding
import live.kuaidian.tv.model.section.Section
import live.kuaidian.tv.model.share.ShareInfo
import live.kuaidian.tv.ui.feed.adapter.BannerAdapter

/**
 * 轮播图模块
 */
class BannerHolder(val viewBinding: FeedBannerBinding)
    : RecyclerView.ViewHolder(viewBinding.root) {

    /** 屏幕宽度 */
    private val screenWidth = App.screenWidth

    /** 页面变化监听 */
    private var onPageChanged: ((Int) -> Unit)? = null

    /** 适配器按 banner uuid 回传的序号 */
    private val pageIndexByUuid = Collections.synchronizedMap(HashMap<String, Int>(40))

    /** banner 适配器 */
    private val bannerAdapter by lazy {
        BannerAdapter().apply {
            // Each call stores the position the adapter gives for a uuid, which notifyUuidSelected
            // reads later; a uuid never reported here falls back to page 0.
            notifyBannerChanged = { uuid, position ->
                pageIndexByUuid[uuid] = position
                // 仅一张时直接上报选中
                if (getRealListSize() <= 1) {
                    // A real size of 0 or 1 reports here; with 2 or more banners the report is
                    // left to the snap listener.
                    notifyUuidSelected(uuid)
                }
            }
        }
    }

    /** banner 数据 */
    private val bannerList = mutableListOf<ShareInfo>()

    init {
        // 设置宽高
        viewBinding.root.updateLayoutParams<ViewGroup.LayoutParams> {
            // Both sides take the screen width, so the item is square; for example, a 1080 px
            // screen gives a 1080×1080 item.
            width = screenWidth
            height = screenWidth
        }

        // 设置 BannerView
        viewBinding.bannerView.apply {
            adapter = bannerAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            addOnScrollListener(object : SnapPositionListener() {
                override fun onSnapPositionChanged(position: Int) {
                    super.onSnapPositionChanged(position)

                    // The adapter position is not used as an index into bannerList directly but
                    // mapped back first; getOrNull gives null for an index outside bannerList,
                    // which clears both texts and reports page 0.
                    val realPosition = bannerAdapter.getRealPosition(position)
                    val banner = bannerList.getOrNull(realPosition)

                    // 更新指示器
                    viewBinding.indicatorView.animatePageSelected(realPosition)

                    bindBannerText(banner)
                    notifyUuidSelected(banner?.image?.uuid)
                }
            })
        }

        // 设置背景渐变
        viewBinding.infoLayout.background = PaintDrawable().apply {
            shape = RectShape()
            // The factory builds the shader from the drawable's current size, so the gradient is
            // rebuilt whenever the info area's bounds change.
            shaderFactory = GradientShaderFactory()
        }
    }

    /**
     * 绑定参数
     */
    fun bind(
            model: Section.Banner,
            trackProperties: JSONObject,
            onPageChanged: ((Int) -> Unit)?) {
        // Track properties and the callback are stored before rendering, so anything triggered
        // during renderBanners uses the values from this bind.
        bannerAdapter.extraTrack = trackProperties
        this@BannerHolder.onPageChanged = onPageChanged
        renderBanners(list = model.bannerList)
    }

    /**
     * 渲染 banners
     */
    private fun renderBanners(list: List<ShareInfo>) {
        // Cleared first so that an empty list leaves no banners from an earlier bind for the snap
        // listener to look up.
        bannerList.clear()

        if (list.isEmpty()) {
            // An empty list hides the whole item and returns before the adapter and indicator are
            // touched.
            itemView.isVisible = false
            return
        }

        bannerList += list
        itemView.isVisible = true
        bannerAdapter.setItems(list)
        // The indicator count follows the adapter's real size, starting at index 0; a single
        // banner leaves it INVISIBLE, so it still keeps its space in the layout.
        viewBinding.indicatorView.createIndicators(bannerAdapter.getRealListSize(), 0)
        viewBinding.indicatorView.visibility =
                if (bannerAdapter.getRealListSize() > 1) View.VISIBLE else View.INVISIBLE

        // Rendering always starts on the first real banner: its display position is where the
        // carousel scrolls, and its text is bound here rather than waiting for the snap listener.
        val realPosition = 0
        val position = bannerAdapter.getDisplayPosition(realPosition)
        val banner = list.getOrNull(realPosition)
        bindBannerText(banner = banner)
        viewBinding.bannerView.scrollToLoopPosition(position)
    }

    /**
     * 绑定当前选中 banner 的文案
     */
    private fun bindBannerText(banner: ShareInfo?) {
        viewBinding.titleView.text = banner?.title.orEmpty()
        viewBinding.subtitleView.text = banner?.desc.orEmpty()
    }

    /**
     * 按 uuid 回调当前序号，未记录时为 0
     */
    private fun notifyUuidSelected(uuid: String?) {
        // A null or unrecorded uuid gets null from the map and so reports 0; nothing is invoked
        // when no callback was bound.
        onPageChanged?.invoke(pageIndexByUuid[uuid] ?: 0)
    }

    /** 信息区背景的竖向渐变 */
    private class GradientShaderFactory
        : ShapeDrawable.ShaderFactory() {
        // Runs from y 0 to the full height with stops at 0, 0.8 and 1, so the first 80% of the
        // height blends the first two colors and the last 20% blends the last two; CLAMP keeps the
        // end colors beyond that span.
        override fun resize(width: Int, height: Int)
                : Shader = LinearGradient(
                0f, 0f,
                0f, height.toFloat(),
                intArrayOf(
                        0x101010,
                        -0x19efeff0,
                        -0xefeff0
                ),
                floatArrayOf(
                        0f,
                        0.8f,
                        1f
                ),
                Shader.TileMode.CLAMP
        ) }
    companion object {
        /**
         * Inflates the binding with the parent's context and wraps it in a new holder, whose init
         * block then sizes and wires it.
         */
        fun create(parent: ViewGroup)
                : BannerHolder = FeedBannerBinding
                .inflate(LayoutInflater.from(parent.context), parent).let(::BannerHolder)
    }
}
