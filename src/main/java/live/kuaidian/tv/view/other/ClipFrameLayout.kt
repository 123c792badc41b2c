/*
 * A FrameLayout that hides a strip of its own drawing along one edge. Before drawing, it clips the
 * canvas to its measured bounds minus clipLength pixels on the side chosen by direction, then lets
 * normal drawing run inside that clip. direction and clipLength can come from XML attributes or be
 * set in code. A change shows on the next draw, because nothing here requests a redraw.
 */
package live.kuaidian.tv.view.other

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.R

class ClipFrameLayout @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

  companion object {
    const val DIRECTION_UP = 0
    const val DIRECTION_DOWN = 1
    const val DIRECTION_LEFT = 2
    const val DIRECTION_RIGHT = 3
  }

  var direction = DIRECTION_UP
  var clipLength: Int = ViewUtils.dpToPx(24f)

  init {
    if (attributeSet != null) {
      val ta = context.obtainStyledAttributes(attributeSet, R.styleable.clipFrameLayout)
      // When attributes are present but this one is absent, clipLength becomes 0 rather than
      // keeping the 24dp default, so nothing is clipped.
      clipLength = ta.getDimension(1, 0f).toInt()
      direction = ta.getInteger(0, direction)
      ta.recycle()
    }
  }

  override fun draw(canvas: Canvas) {
    // Example: a 300x200 view with clipLength 24 and DIRECTION_DOWN clips to Rect(0, 0, 300, 176),
    // hiding the bottom 24 px. An unknown direction value clips the top, like DIRECTION_UP.
    canvas.clipRect(
      when (direction) {
        DIRECTION_UP -> Rect(
          0,
          clipLength,
          measuredWidth,
          measuredHeight
        )
        DIRECTION_DOWN -> Rect(
          0,
          0,
          measuredWidth,
          measuredHeight - clipLength
        )
        DIRECTION_LEFT -> Rect(
          clipLength,
          0,
          measuredWidth,
          measuredHeight
        )
        DIRECTION_RIGHT -> Rect(
          0,
          0,
          measuredWidth - clipLength,
          measuredHeight
        )
        else -> Rect(
          0,
          clipLength,
          measuredWidth,
          measuredHeight
        )
      }
    )
    // The clip is set before super.draw so the background, content and children are all cut by it.
    super.draw(canvas)
  }

}
