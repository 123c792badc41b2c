/*
 * Holds the corner state shared by the Corner layouts. loadAttributes fills the radius, the
 * per-corner radii, the aspect ratio and a background drawable from XML. The owning view then
 * calls applyBackground once, calls updateBounds after each measure, and calls clipCanvas at the
 * start of each draw. The path is rebuilt from rect and cornerRadii on every draw.
 */
package li.etc.skywidget.corners

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import li.etc.skywidget.AppResources
import li.etc.skywidget.BackgroundDrawables

class CornerHelper(val view: View) {

    private var cornerRadius: Float = 0f
    /**
     * These are eight values in the layout Path.addRoundRect expects: an x and a y radius for each
     * corner, in the order top-left, top-right, bottom-right, bottom-left.
     */
    private val cornerRadii = FloatArray(8)
    private val rect = RectF()
    private val path = Path()
    private var background: Drawable? = null
    /**
     * This is width divided by height. Zero or less means the owning layout keeps its normal
     * measured height.
     */
    var aspectRatio = 0f

    init {
        if (view is ViewGroup) {
            // A ViewGroup that does not draw can have dispatchDraw called directly instead of
            // draw(), which would skip the clip the layouts apply inside draw().
            view.setWillNotDraw(false)
        }
    }

    fun loadAttributes(context: Context, attrs: AttributeSet?) {
        // With no XML attributes nothing is set: the radius and the ratio stay zero, so there is
        // no clipping, and background stays null.
        if (attrs == null) return
        val typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleable.CornerViewLayout)

        // 1. 获取圆角参数
        cornerRadius = typedArray.getDimension(AppResources.Styleable.CornerViewLayout_cornerRadius, 0f)
        // Each corner is rounded by default when its attribute is absent.
        val drawLeftTop = typedArray.getBoolean(AppResources.Styleable.CornerViewLayout_drawLeftTop, true)
        val drawRightTop = typedArray.getBoolean(AppResources.Styleable.CornerViewLayout_drawRightTop, true)
        val drawLeftBottom = typedArray.getBoolean(AppResources.Styleable.CornerViewLayout_drawLeftBottom, true)
        val drawRightBottom = typedArray.getBoolean(AppResources.Styleable.CornerViewLayout_drawRightBottom, true)

        // 2. 获取宽高比参数
        aspectRatio = typedArray.getFloat(AppResources.Styleable.CornerViewLayout_aspectRatio, 0f)

        // 4. 获取背景色
        val backgroundColor = typedArray.getColor(AppResources.Styleable.CornerViewLayout_backgroundColor, Color.TRANSPARENT)

        // 5. 获取水波纹颜色
        val rippleColor = typedArray.getColor(AppResources.Styleable.CornerViewLayout_rippleColor, Color.TRANSPARENT)

        // All values were copied into locals above because the TypedArray must not be read after
        // recycle.
        typedArray.recycle()

        // 创建圆角背景
        createBackground(backgroundColor, rippleColor)

        // The bottom corners are passed right before left so the arguments follow the clockwise
        // order of cornerRadii.
        setCornerRadii(
            cornerRadius,
            drawLeftTop,
            drawRightTop,
            drawRightBottom,
            drawLeftBottom
        )
    }

    /**
     * 设置四个角的圆角半径，可以通过 boolean 参数控制是否绘制圆角
     *
     * @param radius 圆角半径
     * @param drawTopLeft 左上角
     * @param drawTopRight 右上角
     * @param drawBottomRight 右下角
     * @param drawBottomLeft 左下角
     */
    private fun setCornerRadii(
        radius: Float,
        drawTopLeft: Boolean,
        drawTopRight: Boolean,
        drawBottomRight: Boolean,
        drawBottomLeft: Boolean
    ) {
        // 左上角
        cornerRadius = radius
        // For example, radius 12 with only the top corners enabled gives [12,12,12,12,0,0,0,0].
        if (drawTopLeft) {
            cornerRadii[0] = radius
            cornerRadii[1] = radius
        } else {
            cornerRadii[0] = 0f
            cornerRadii[1] = 0f
        }

        // 右上角
        if (drawTopRight) {
            cornerRadii[2] = radius
            cornerRadii[3] = radius
        } else {
            cornerRadii[2] = 0f
            cornerRadii[3] = 0f
        }

        // 右下角
        if (drawBottomRight) {
            cornerRadii[4] = radius
            cornerRadii[5] = radius
        } else {
            cornerRadii[4] = 0f
            cornerRadii[5] = 0f
        }

        // 左下角
        if (drawBottomLeft) {
            cornerRadii[6] = radius
            cornerRadii[7] = radius
        } else {
            cornerRadii[6] = 0f
            cornerRadii[7] = 0f
        }

        // 更新视图
        view.invalidate()
    }

    fun updateBounds() {
        // This uses the measured size rather than the laid-out size, so it matches the second,
        // aspect-ratio measure pass when there is one.
        rect.set(0f, 0f, view.measuredWidth.toFloat(), view.measuredHeight.toFloat())
    }

    fun clipCanvas(canvas: Canvas) {
        // The check is on the single radius. With a positive radius and every corner flag false, a
        // path with zero radii is still built and clipped.
        if (cornerRadius <= 0) return
        path.reset()
        path.addRoundRect(
            rect,
            cornerRadii,
            Path.Direction.CW
        )
        canvas.clipPath(path)
    }

    /**
     * The colors default to Color.TRANSPARENT in loadAttributes, so they are never null when
     * called from there.
     */
    private fun createBackground(backgroundColor: Int?, rippleColor: Int?) {
        background = BackgroundDrawables.createBackground(backgroundColor, rippleColor)
    }

    // 应用背景到 View
    fun applyBackground() {
        // When background is null, the view keeps whatever background it already had.
        background?.let { view.background = it }
    }
}
