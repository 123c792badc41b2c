/*
 * Replaces its text range with one drawn run. getSize reports the run's measured width and the
 * paint's font metrics, and draw puts a horizontal gradient into the paint for a single drawText
 * call.
 */
package live.kuaidian.tv.view.text

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.text.style.ReplacementSpan
import kotlin.math.ceil

/**
 * Draws its text with a left-to-right gradient from startColor to endColor across the text's width.
 */
class GradientSpan(private val startColor: Int, private val endColor: Int) : ReplacementSpan() {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        text ?: return 0
        if (fm != null) {
            // Filling fm gives the line the paint's own ascent and descent, as plain text would
            // have.
            paint.getFontMetricsInt(fm)
        }
        // Rounded up, so the reserved width is never narrower than the drawn text.
        return ceil(paint.measureText(text, start, end)).toInt()
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        text ?: return
        val width = paint.measureText(text, start, end)
        // The paint is shared with the rest of the text, so its shader is put back after drawing.
        val shader = paint.shader
        paint.shader = LinearGradient(x, 0f, x + width, 0f, startColor, endColor, Shader.TileMode.CLAMP)
        canvas.drawText(text, start, end, x, y.toFloat(), paint)
        paint.shader = shader
    }
}
