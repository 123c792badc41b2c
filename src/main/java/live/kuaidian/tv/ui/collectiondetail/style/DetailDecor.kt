/*
 * Works out window insets for the detail screen and builds horizontal black gradient backgrounds.
 * Backgrounds are PaintDrawables whose shader factory builds a new LinearGradient each time the
 * drawable is resized to a width. getBackground caches one drawable per alpha in an LRU of 10, so
 * callers asking for the same alpha get the same instance. getSafeAreaInsets and getPaddingInsets
 * both read the status and navigation bar insets but treat landscape differently.
 */
package live.kuaidian.tv.ui.collectiondetail.style

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.view.View
import androidx.collection.LruCache
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import li.etc.skycommons.os.ScreenUtils
import li.etc.skycommons.view.ViewAnimations
import li.etc.skycommons.view.ViewUtils

// 详情页的窗口边距与渐变背景
object DetailDecor {

    private class GradientShaderFactory(alpha: Int) : ShapeDrawable.ShaderFactory() {
        // 拖尾长度
        private val fadeLength = ViewUtils.dpToPx(300f)
        // 右侧留白
        private val rightMargin = ViewUtils.dpToPx(80f)
        /**
         * Read once when the factory is built and also subtracted from the gradient stops, so the
         * fade ends earlier by that amount.
         */
        private val statusBarHeight = ScreenUtils.getStatusBarHeight()

        // 颜色配置
        private val colors = intArrayOf(
            // 使用传入透明度的黑色 - 用于渐变起始
            ColorUtils.setAlphaComponent(Color.BLACK, alpha),
            // 使用传入透明度的黑色 - 用于渐变中间
            ColorUtils.setAlphaComponent(Color.BLACK, alpha),
            ColorUtils.setAlphaComponent(Color.BLACK, 255 - 77),
            ColorUtils.setAlphaComponent(Color.BLACK, 255 - 51)
        )

        /**
         * Stops: alpha black from 0 to hideIndex, then a ramp to alpha 178 over rightMargin, then
         * to 204 at the right edge. Example with width 2400, margin 240, fade 900 and status bar
         * 72: hideIndex is 1188/2400 = 0.495 and the third stop is 1428/2400 = 0.595.
         */
        override fun resize(width: Int, height: Int): Shader {
            val hideIndex = (width.toFloat() - rightMargin - fadeLength - statusBarHeight) / width
            return LinearGradient(
                // 起始点 (左边)
                0f, 0f,
                // 结束点 (右边)
                width.toFloat(), 0f,
                // 颜色数组
                colors,
                // 各颜色的位置
                floatArrayOf(0f, hideIndex, (width.toFloat() - fadeLength - statusBarHeight) / width, 1f),
                // 超出范围时使用边缘颜色
                Shader.TileMode.CLAMP
            )
        }
    }

    @JvmStatic
    fun getSafeAreaInsets(view: View, insets: WindowInsetsCompat): Insets {
        val isLandscape = view.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Landscape gets no safe-area insets at all.
        if (isLandscape) return Insets.of(0, 0, 0, 0)
        val statusBarInsets = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars())
        val navigationBarInsets =
            insets.getInsets(WindowInsetsCompat.Type.navigationBars())

        val metrics = ViewAnimations.getScreenRect(view)
        // Only tall screens count, for example 2400x1080 (2.22) but not 1920x1080 (1.78); other
        // screens get zero padding even when the bars are visible.
        val isNotchingScreen = metrics.height().toFloat() / metrics.width() > 1.9f
        val statusTopPadding =
            if (insets.isVisible(WindowInsetsCompat.Type.statusBars()) && isNotchingScreen) statusBarInsets.top else 0
        val navigationBottomPadding =
            if (insets.isVisible(WindowInsetsCompat.Type.navigationBars()) && isNotchingScreen) navigationBarInsets.bottom else 0
        return Insets.of(0, statusTopPadding, 0, navigationBottomPadding)
    }

    @JvmStatic
    fun getPaddingInsets(view: View, insets: WindowInsetsCompat): Insets {
        val isLandscape = view.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val statusBarInsets = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars())
        return if (isLandscape) {
            // In landscape the status bar height is used as left and right padding, with 5dp on
            // top and nothing at the bottom.
            Insets.of(statusBarInsets.top, ViewUtils.dpToPx(5f), statusBarInsets.top, 0)
        } else {
            val navigationBarInsets =
                insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            Insets.of(0, statusBarInsets.top, 0, navigationBarInsets.bottom)
        }
    }

    /**
     * Alpha 0 makes the left part fully transparent, so only the right-hand fade is visible.
     */
    @JvmStatic
    val defaultBackground: Drawable
        get() = getBackground(0)

    /**
     * Keyed by alpha and holding up to 10 entries; when an alpha is evicted, the next request for
     * it builds a new drawable.
     */
    private val drawableCache = LruCache<Int, Drawable>(10)

    @JvmStatic
    fun getBackground(alpha: Int): Drawable {
        drawableCache.get(alpha)?.apply { return this }
        val costDrawable = PaintDrawable()
        costDrawable.shape = RectShape()
        costDrawable.shaderFactory = GradientShaderFactory(alpha)
        drawableCache.put(alpha, costDrawable)
        return costDrawable
    }
}
