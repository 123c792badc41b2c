/*
 * Holds the corner, border, aspect-ratio and background state shared by the card layouts and
 * applies it to the host view. The host calls loadAttributes and then applyBackground at
 * construction, calls updateBounds from onSizeChanged, and wraps its draw with clipCanvas before
 * and drawBorder after. On API 21 and above, corners come from a rounded outline with
 * clipToOutline; below that, the canvas is clipped with a path on each draw. The shared bounds
 * rectangle is filled by updateBounds and read by the outline provider, the clip path and
 * setRadius.
 */
package li.etc.skywidget.cardlayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import li.etc.skywidget.AppResources
import li.etc.skywidget.BackgroundDrawables

class CardDelegate(val view: View) {

    /**
     * Corner radius in pixels; 0 means no rounding at all.
     */
    internal var radius: Float = 0f
    /**
     * Width divided by height; the hosts only force the height when this is above 0.
     */
    var aspectRatio: Float = 0.0f
    private var borderColor: Int = Color.TRANSPARENT
    private var borderWidth: Float = 0.0f
    private var backgroundDrawable: Drawable? = null
    internal val bounds = RectF()
    /**
     * Inset by half the stroke so that the stroke, which is centred on the path, stays inside the
     * view; for example, 100x50 with borderWidth 4 becomes (2,2,98,48).
     */
    private val borderBounds = RectF()
    private var clipPath = Path()
    private val paint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }

    fun loadAttributes(context: Context, attrs: AttributeSet?) {
        // Views built in code with no attributes keep the defaults and get no background drawable.
        attrs ?: return
        context.obtainStyledAttributes(attrs, AppResources.Styleable.CardViewLayout).apply {
            radius = getDimension(AppResources.Styleable.CardViewLayout_radius, 0f)
            borderWidth = getDimension(AppResources.Styleable.CardViewLayout_borderWidth, 0f)
            borderColor = getColor(AppResources.Styleable.CardViewLayout_borderColor, Color.TRANSPARENT)
            aspectRatio = getFloat(AppResources.Styleable.CardViewLayout_aspectRatio, 0.0f)
            val colorFrom = getColor(AppResources.Styleable.CardViewLayout_colorFrom, Color.TRANSPARENT)
            val colorTo = getColor(AppResources.Styleable.CardViewLayout_colorTo, Color.TRANSPARENT)
            setBackgroundColors(colorFrom, colorTo)
            recycle()
            // A ViewGroup skips its own drawing by default; clearing that flag lets the host's
            // draw override, with its clip and border, take effect.
            if ((Build.VERSION.SDK_INT < 21 && view is ViewGroup) || borderWidth > 0f) {
                view.setWillNotDraw(false)
            }
            // Configures the stroke paint, which has no effect when borderWidth is 0.
            setBorderColor(borderColor)
        }
    }

    /**
     * On API 21 and above, re-running updateBounds with the current size installs the outline
     * provider if the radius just became positive, and invalidateOutline makes it re-query; a full
     * redraw is needed only to reshape the border. Below 21, the clip is rebuilt inside draw, so
     * invalidate is enough.
     */
    fun setRadius(cornerRadius: Float) {
        radius = cornerRadius
        if (Build.VERSION.SDK_INT >= 21) {
            updateBounds(bounds.width().toInt(), bounds.height().toInt())
            view.invalidateOutline()
            if (borderWidth > 0f) {
                view.invalidate()
            }
        } else {
            view.invalidate()
        }
    }

    fun updateBounds(width: Int, height: Int) {
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        if (borderWidth > 0f) {
            borderBounds.set(bounds)
            borderBounds.inset(borderWidth / 2, borderWidth / 2)
        }
        // The provider reads bounds and radius each time it is queried, so later size or radius
        // changes need only an outline invalidation.
        if (Build.VERSION.SDK_INT >= 21 && radius > 0f) {
            view.clipToOutline = true
            view.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, bounds.width().toInt(), bounds.height().toInt(), radius)
                }
            }
        }
    }

    fun clipCanvas(canvas: Canvas) {
        // Pre-21 fallback: the path is rebuilt on every draw from the current bounds.
        if (Build.VERSION.SDK_INT < 21 && radius > 0f) {
            clipPath.reset()
            clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW)
            canvas.clipPath(clipPath)
        }
    }

    fun drawBorder(canvas: Canvas) {
        if (borderWidth > 0f) {
            // The radius is reduced by half the stroke so that the stroke's outer edge follows the
            // outer corner; for example, radius 12 with border 4 draws 10 on the inset rectangle.
            canvas.drawRoundRect(borderBounds, radius - borderWidth / 2, radius - borderWidth / 2, paint)
        }
    }

    /**
     * Only stored here; nothing shows until applyBackground runs.
     */
    fun setBackgroundColors(colorFrom: Int?, colorTo: Int?) {
        backgroundDrawable = BackgroundDrawables.createBackground(colorFrom, colorTo)
    }

    fun setBorderColor(borderColor: Int) {
        if (borderWidth > 0f) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = borderWidth
            paint.color = borderColor
        }
    }

    fun applyBackground() {
        // Leaves any existing background in place when no drawable was created.
        backgroundDrawable?.let { view.background = it }
    }

}
