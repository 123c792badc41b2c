/*
 * Touch listener for a TextView holding a SpannedString. It consumes a down event that lands on a
 * ClickableSpan, then on the up event clicks the first span under the finger if the tap lasted at
 * most 300 ms.
 */
package live.kuaidian.tv.view.text

import android.text.SpannedString
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

class SpanTouchListener : View.OnTouchListener {
  private var downTime: Long = 0

  override fun onTouch(v: View, event: MotionEvent): Boolean {
    if (event.action == MotionEvent.ACTION_DOWN) {
      val spans = findClickableSpans(v, event)
      // Returning true is what keeps the up event coming to this listener. A down event outside
      // any span returns false and leaves downTime unchanged.
      if (null != spans && spans.isNotEmpty()) {
        downTime = System.currentTimeMillis()
        return true
      }
    }

    if (event.action == MotionEvent.ACTION_UP) {
      val spans = findClickableSpans(v, event)

      // The time is measured from the last down event that landed on a span. A longer press
      // returns false and clicks nothing.
      if (System.currentTimeMillis() - downTime > 300) {
        return false
      }

      if (null != spans && spans.isNotEmpty()) {
        spans[0].onClick(v)
        return true
      }
    }

    return false
  }

  private fun findClickableSpans(v: View, event: MotionEvent): Array<ClickableSpan>? {
    // Any other view, or text that is not a SpannedString, yields null, and the touch is then not
    // handled.
    val view = v as? TextView ?: return null
    val text = view.text as? SpannedString ?: return null
    val x = event.x.toInt()
    val y = event.y.toInt()
    // Converts the touch point into text coordinates by removing padding and adding scroll. It
    // then finds the line and character offset under the point, and getSpans(offset, offset)
    // returns the spans covering that character.
    val currentX = x - view.totalPaddingLeft
    val currentY = y - view.totalPaddingTop
    val scrollX = currentX + view.scrollX
    val scrollY = currentY + view.scrollY
    val layout = view.layout
    val line = layout.getLineForVertical(scrollY)
    val offset = layout.getOffsetForHorizontal(line, scrollX.toFloat())
    return text.getSpans(offset, offset, ClickableSpan::class.java)
  }
}
