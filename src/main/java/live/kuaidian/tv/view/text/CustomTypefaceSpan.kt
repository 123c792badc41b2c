/*
 * A TypefaceSpan that applies a given Typeface object to the paint. It passes a null family name
 * to the superclass and uses the same logic for drawing and measuring, so measured widths match
 * drawn text.
 */
package live.kuaidian.tv.view.text

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

/**
 * 自定义 TypefaceSpan
 * 直接保存 typeface 并应用到画笔上
 */
class CustomTypefaceSpan(newType: Typeface): TypefaceSpan(null as String?) {

  companion object {
    fun applyTypeface(paint: Paint, typeface: Typeface) {
      val oldStyle: Int
      val old: Typeface? = paint.getTypeface()
      oldStyle = if (old == null) 0 else old.getStyle()
      // Keeps the style bits the paint's old typeface had that the new one lacks, and fakes them
      // with bold text or a -0.25 skew. Example: old BOLD_ITALIC and new NORMAL give fake = 3, so
      // both are faked. With no old typeface, nothing is faked.
      val fake = oldStyle and typeface.getStyle().inv()
      if (fake and Typeface.BOLD != 0) {
        paint.setFakeBoldText(true)
      }
      if (fake and Typeface.ITALIC != 0) {
        paint.textSkewX = (-0.25f)
      }
      paint.typeface = typeface
    }
  }

  private val typeface = newType

  override fun updateDrawState(ds: TextPaint) {
    applyTypeface(ds, typeface)
  }

  override fun updateMeasureState(paint: TextPaint) {
    applyTypeface(paint, typeface)
  }
}
