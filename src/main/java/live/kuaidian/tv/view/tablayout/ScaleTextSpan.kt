/*
 * Measures and draws its span range with a copy of the host paint whose size is multiplied by
 * scaleSize, optionally recolored and set to the R.font.number typeface. The baseline is shifted
 * so the enlarged text stays vertically centered in the line. getSize and draw rebuild the paint
 * identically, so the reserved width matches what is drawn.
 */
package live.kuaidian.tv.view.tablayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.style.ReplacementSpan
import androidx.core.content.res.ResourcesCompat
import live.kuaidian.tv.R

// Draws its text scaled, with an optional color and the number font
internal class ScaleTextSpan(context: Context, private val scaleSize: Float, private val textColor: Int? = null) :
    ReplacementSpan() {
    /**
     * Scratch paint overwritten from the host paint on every call, so no settings carry over
     * between calls.
     */
    private var paint: Paint = Paint()
    /**
     * A null font leaves the host paint's typeface in place.
     */
    val typeface: Typeface? = ResourcesCompat.getFont(context, R.font.number)

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val charSequence = (text ?: "").subSequence(start, end)

        this.paint.set(paint)
        textColor?.let {
            this.paint.color = it
        }
        typeface?.let {
            this.paint.typeface = it
        }
        this.paint.textSize = paint.textSize * scaleSize

        // The width is truncated to Int; fm is left untouched, so line height still comes from the
        // host paint.
        return this.paint.measureText(charSequence.toString()).toInt()
    }


    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val charSequence = (text ?: "").subSequence(start, end)

        this.paint.set(paint)
        textColor?.let {
            this.paint.color = it
        }
        typeface?.let {
            this.paint.typeface = it
        }
        this.paint.textSize = paint.textSize * scaleSize

        // shift the baseline so the scaled text is vertically centered between top and bottom
        val fm: Paint.FontMetricsInt = this.paint.fontMetricsInt
        // With y = 100, ascent -30 and descent 8, centerY is 89; with top 60 and bottom 110 the
        // middle is 85, so text is drawn 4px higher.
        val centerY = (2F * y + fm.descent + fm.ascent) / 2F
        val transY = ((bottom + top) / 2F - centerY)
        canvas.drawText(charSequence.toString(), x, y + transY, this.paint)
    }
}
