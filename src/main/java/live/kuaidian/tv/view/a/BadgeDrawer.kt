/*
 * Draws each danmaku as a single-row badge: an optional circular avatar, then text with a dark
 * outline under a vertical gradient fill, then an optional rounded border. The danmaku engine
 * calls measure first to fix the paint width and height, and drawDanmaku later reads those same
 * values to place everything. Tags 2, 3 and 4 on the danmaku choose the gradient, the border and
 * the avatar. The text and border paints are shared across all calls, so each drawing pass sets
 * the stroke width, style and shader it needs.
 */
package live.kuaidian.tv.view.a

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.text.TextPaint
import android.util.TypedValue
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer

/**
 * Both paints are mutable fields reused by every call, so drawDanmaku resets each paint property
 * before it draws.
 */
class BadgeDrawer : BaseCacheStuffer() {
  private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
    this.textSize = BadgeDrawer.textSize
    isFakeBoldText = true
  }
  private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = 0x80FFFFFF.toInt()
    style = Paint.Style.STROKE
  }

  private val bitmapRect = RectF()

  companion object {
    private val rowHeight = ViewUtils.dpToPx(30f).toFloat()
    private val padding = ViewUtils.dpToPx(10f).toFloat()
    private val iconGap = ViewUtils.dpToPx(6f).toFloat()
    private val textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, Resources.getSystem().displayMetrics)
    private val textStrokeWidth = ViewUtils.dpToPx(0.5f).toFloat()
    private val bitmapSize = ViewUtils.dpToPx(25f).toFloat()
    private val horizontalPadding = ViewUtils.dpToPx(3f).toFloat()
    private val circleBorderWidth = ViewUtils.dpToPx(1.5f).toFloat()
    private val rectBorderWidth = ViewUtils.dpToPx(1f).toFloat()

    private val defaultGradientColors = intArrayOf(0xF2FFFFFF.toInt(), 0xF2FFFFFF.toInt())
    // Types without an entry here fall back to defaultGradientColors in createGradient.
    private val gradientColorsByType = mapOf(
      0 to defaultGradientColors,
      1 to intArrayOf(0xFFEAFF94.toInt(), 0xFFFF2B2B.toInt()),
      2 to intArrayOf(0xFFFFE459.toInt(), 0xFF4DF37C.toInt()),
      3 to intArrayOf(0xFF317DC0.toInt(), 0xFFC9DDA8.toInt())
    )

    // Builds a vertical gradient because both x values are 0, and it runs from startY to endY;
    // drawDanmaku passes the text's line box so the two colours span exactly one line.
    fun createGradient(colorType: Int, startY: Float, endY: Float, tileMode: Shader.TileMode): LinearGradient {
      val colors = gradientColorsByType[colorType] ?: defaultGradientColors
      return LinearGradient(
        0f,
        startY,
        0f,
        endY,
        colors[0],
        colors[1],
        tileMode
      )
    }
  }

  /**
   * With an avatar the width is 3dp + 25dp + 6dp + textWidth + 10dp, which is 44dp plus the text;
   * without one it is 20dp plus the text. drawDanmaku uses the same spacing, so the two methods
   * must change together.
   */
  override fun measure(danmaku: BaseDanmaku, paint: TextPaint) {
    // extra 4: optional avatar bitmap drawn before the text
    val bitmap = danmaku.getTag(4) as? Bitmap
    val textWidth = textPaint.measureText(danmaku.text.toString())
    danmaku.paintWidth = if (bitmap != null) {
      horizontalPadding + bitmapSize + iconGap + textWidth + padding
    } else {
      padding + textWidth + padding
    }
    danmaku.paintHeight = rowHeight
  }

  override fun drawDanmaku(danmaku: BaseDanmaku, canvas: Canvas, left: Float, top: Float, isHighlighted: Boolean, styles: AndroidDisplayer.DisplayerConfig?) {
    val height = danmaku.paintHeight
    val width = danmaku.paintWidth
    val bitmap = danmaku.getTag(4) as? Bitmap

    // Holds the x where the avatar ends, or left when there is no avatar; the gap before the text
    // is added later.
    val textOffsetX = if (bitmap != null) {
      val realLeft = (left + horizontalPadding).toInt()
      // Centres the avatar vertically inside the 30dp row.
      val realTop = (top + (height - bitmapSize) / 2).toInt()
      val realRight = (realLeft + bitmapSize).toInt()
      val realBottom = (realTop + bitmapSize).toInt()
      val context = App.context.resources

      RoundedBitmapDrawableFactory.create(context, bitmap).also {
        it.isCircular = true
        it.setBounds(realLeft, realTop, realRight, realBottom)
        it.draw(canvas)
      }

      // Rounds half the ring width to a whole pixel, so 3px gives 2, and insets the ring by it so
      // the stroke stays within the avatar bounds.
      val stroke = (circleBorderWidth / 2 + 0.5f).toInt()
      borderPaint.strokeWidth = circleBorderWidth
      bitmapRect.set(
        (realLeft + stroke).toFloat(),
        (realTop + stroke).toFloat(),
        (realRight - stroke).toFloat(),
        (realBottom - stroke).toFloat()
      )
      canvas.drawRoundRect(bitmapRect, bitmapSize / 2f, bitmapSize / 2f, borderPaint)

      realLeft + bitmapSize
    } else left

    // First pass draws the dark outline. The shader must be cleared here because the fill pass of
    // the previous call left a gradient on this shared paint.
    textPaint.style = Paint.Style.STROKE
    textPaint.strokeWidth = textStrokeWidth
    textPaint.color = 0x66000000
    textPaint.shader = null
    val fontMetrics = textPaint.fontMetrics
    val singleLineHeight = (fontMetrics.bottom - fontMetrics.top) / 2f
    // Works out to the row centre minus the midpoint of the font's top and bottom, so the line box
    // is centred vertically in the row.
    val textY: Float = top + height / 2f + singleLineHeight - fontMetrics.bottom
    val textStartX = textOffsetX + if (bitmap != null) iconGap else padding

    canvas.drawText(danmaku.text.toString(), textStartX, textY, textPaint)

    textPaint.style = Paint.Style.FILL_AND_STROKE
    textPaint.strokeWidth = 0f
    textPaint.color = Color.WHITE

    // extra 2: gradient color type
    val colorType = danmaku.getTag(2) as? Int ?: 0
    textPaint.shader = createGradient(
      colorType,
      top + height / 2f - singleLineHeight,
      top + height / 2f + singleLineHeight,
      Shader.TileMode.CLAMP
    )

    // Draws the gradient fill at the same baseline over the outline, so the outline shows only
    // around the glyph edges.
    canvas.drawText(danmaku.text.toString(), textStartX, textY, textPaint)

    // extra 3: whether to draw the outer border
    val showBorder = danmaku.getTag(3) as? Boolean ?: false
    if (showBorder) {
      // The stroke width must be set again because the avatar ring set a different width on the
      // same paint.
      borderPaint.strokeWidth = rectBorderWidth
      val stroke = (rectBorderWidth / 2 + 0.5f).toInt().toFloat()
      canvas.drawRoundRect(RectF(left + stroke, top + stroke, left + width - stroke, top + height - stroke), height / 2f, height / 2f, borderPaint)
    }
  }


  /**
   * Keeps nothing between calls, so there is nothing to clear.
   */
  override fun clearCaches() = Unit
}
