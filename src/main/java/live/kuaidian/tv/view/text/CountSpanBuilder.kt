/*
 * Builds a two-line SpannedString: a compact count on the first line and the given text on the
 * second. The newline and the text get the given color at 0.6 relative size, while the count keeps
 * the default style. A null count is formatted as 0.
 */
package live.kuaidian.tv.view.text

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import live.kuaidian.tv.tools.format.CountFormat

/**
 * 计数span创建器
 */
fun buildCountedText(text: String, count: Long?, color: Int): SpannedString {
  val sb = SpannableStringBuilder()
  val countText = CountFormat.formatCompactCount(count ?: 0L)
  sb.append(countText)
  val countEnd = sb.length
  val spans = arrayOf<Any>(
      ForegroundColorSpan(color),
      RelativeSizeSpan(0.6f)
  )

  sb.append("\n")
  sb.append(text)
  for (span in spans) {
    // Each span covers countEnd to the end, which takes in the newline and the label but never the
    // count.
    sb.setSpan(span, countEnd, sb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
  }

  return SpannedString(sb)
}
