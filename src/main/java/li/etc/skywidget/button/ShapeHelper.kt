package li.etc.skywidget.button

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.view.View

import androidx.core.graphics.drawable.DrawableCompat

/**
 * Helper class for managing rounded corner shape, stroke, and drawables.
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
open class ShapeHelper(private val targetView: View) {

    companion object {
        /**
         * Added to every corner radius so a value of 0 still yields a non-zero radius on the shape
         * drawables.
         */
        private const val CORNER_RADIUS_OFFSET = 0.00001f
    }

    // Shape properties
    var cornerRadius: Float = 0f

    var strokeWidth: Float = 0f
        set(value) {
            field = value
            strokePaint.strokeWidth = value
        }

    var strokeColor: ColorStateList? = null

    var backgroundColor: ColorStateList = ColorStateList.valueOf(Color.TRANSPARENT)

    var pressedColor: ColorStateList = ColorStateList.valueOf(Color.TRANSPARENT)

    // Drawables
    private var backgroundDrawable: GradientDrawable? = null
    private var strokeDrawable: GradientDrawable? = null
    private var pressedDrawable: GradientDrawable? = null
    private var maskDrawable: GradientDrawable? = null

    // Paint for stroke drawing on Android 4.x
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }
    private val strokeRect = RectF()

    private fun innerRadius(): Float {
        // Square corners stay exactly 0 here, with no offset added.
        if (cornerRadius <= 0f) return 0f
        // Stroke is centred on its path, so the stroke's radius sits half a stroke width inside
        // the outer corner. Example: radius 10, stroke 4 gives 8 plus the offset; the result is
        // never below the offset.
        return maxOf(cornerRadius - strokeWidth / 2f, 0f) + CORNER_RADIUS_OFFSET
    }

    /**
     * Updates the mask drawable bounds for Android 5.0 (API 21) ripple effect.
     */
    fun updateMaskBounds() {
        // Only API 21 gets a manual bounds update; on other levels the mask keeps whatever bounds
        // the ripple gives it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            maskDrawable?.setBounds(0, 0, targetView.width, targetView.height)
        }
    }

    /**
     * Applies corner radius to all drawables.
     */
    fun applyCornerRadius(radius: Float) {
        // Equal radius returns early, so drawables created after a previous call keep their radius
        // only if set through this method first.
        if (radius == cornerRadius) return
        cornerRadius = radius
        backgroundDrawable?.cornerRadius = radius + CORNER_RADIUS_OFFSET
        strokeDrawable?.cornerRadius = innerRadius()
        pressedDrawable?.cornerRadius = radius + CORNER_RADIUS_OFFSET
        maskDrawable?.cornerRadius = radius + CORNER_RADIUS_OFFSET
    }

    /**
     * Draws stroke manually for Android 4.x (API < 21).
     */
    fun drawStroke(canvas: Canvas) {
        // From API 21 the stroke is a layer in createRippleBackground, so drawing here as well
        // would paint it twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return
        if (strokeWidth <= 0 || strokeColor == null) return

        // Color follows the view's current state, falling back to 0 when no state matches.
        strokePaint.color = strokeColor!!.getColorForState(targetView.drawableState, 0)

        // For stroke, use the background bounds directly (not padding-adjusted)
        // because strokeRect will be inset by half stroke width
        val fullBounds = targetView.background.bounds

        // Inset by half the stroke width so the full stroke stays inside the bounds. Example:
        // bounds 0..100 with stroke 4 gives 2..98.
        strokeRect.set(
            fullBounds.left + strokeWidth / 2f,
            fullBounds.top + strokeWidth / 2f,
            fullBounds.right - strokeWidth / 2f,
            fullBounds.bottom - strokeWidth / 2f
        )

        val r = innerRadius()
        canvas.drawRoundRect(strokeRect, r, r, strokePaint)
    }

    /**
     * Creates the background drawable.
     * Returns LayerDrawable with background + pressed state layers.
     */
    open fun createBackground(): Drawable {
        // Base background layer
        backgroundDrawable = GradientDrawable().apply {
            // Drawn white so the tint list alone decides the final color per state.
            setColor(Color.WHITE)
            cornerRadius = this@ShapeHelper.cornerRadius + CORNER_RADIUS_OFFSET
        }
        val bgDrawable = DrawableCompat.wrap(backgroundDrawable!!).apply {
            DrawableCompat.setTintList(this, backgroundColor)
        }

        // Pressed state overlay layer
        pressedDrawable = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = this@ShapeHelper.cornerRadius + CORNER_RADIUS_OFFSET
        }
        val pressedWrapped = DrawableCompat.wrap(pressedDrawable!!).apply {
            DrawableCompat.setTintList(this, pressedColor)
        }

        // Pressed layer sits above the background so its tint overlays it; with the default
        // transparent pressedColor only the background shows.
        return LayerDrawable(arrayOf(bgDrawable, pressedWrapped))
    }

    /**
     * Creates the background with RippleDrawable for Android 5.0+.
     * @return RippleDrawable or LayerDrawable (RippleDrawable + stroke) when stroke is enabled
     */
    fun createRippleBackground(): Drawable {
        // Base background for ripple
        backgroundDrawable = GradientDrawable().apply {
            setColor(backgroundColor)
            cornerRadius = this@ShapeHelper.cornerRadius + CORNER_RADIUS_OFFSET
        }

        // Stroke drawable
        strokeDrawable = if (strokeColor != null && strokeWidth > 0) {
            GradientDrawable().apply {
                cornerRadius = innerRadius()
                setColor(Color.TRANSPARENT)
                // Stroke width is truncated to whole pixels here, unlike the float width used by
                // drawStroke.
                setStroke(strokeWidth.toInt(), strokeColor)
            }
        } else null

        // Mask for ripple
        maskDrawable = GradientDrawable().apply {
            cornerRadius = this@ShapeHelper.cornerRadius + CORNER_RADIUS_OFFSET
            setColor(Color.WHITE)
        }

        // RippleDrawable
        val ripple = RippleDrawable(pressedColor, backgroundDrawable, maskDrawable)

        // Layer stroke on top if present
        return if (strokeDrawable != null) {
            // Stroke goes last so the ripple never paints over it.
            LayerDrawable(arrayOf(ripple, strokeDrawable!!))
        } else {
            ripple
        }
    }
}
