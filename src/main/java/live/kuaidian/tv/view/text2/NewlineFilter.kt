/*
 * Blocks a typed newline at the start of the text or directly after another newline, and cleans
 * multi-character input by dropping leading newlines and collapsing runs of newlines into one.
 * Returning null accepts the source unchanged; returning "" rejects it.
 */
package live.kuaidian.tv.view.text2

import android.text.InputFilter
import android.text.Spanned

class NewlineFilter: InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // An empty source, as in a deletion, is accepted.
        if (source.isEmpty()) return null

        // Only a lone "\n" counts as a typed newline; longer input goes to the cleanup branch.
        val isNewline = source.toString() == "\n"

        if (dstart == 0 && isNewline) {
            // 第一个字符不允许是回车
            return ""
        }

        if (dstart > 0) {
            // Only the character before the insertion point is checked.
            val char = dest.toString().substring(dstart - 1, dstart)
            if (char == "\n" && isNewline) {
                // 限制连续多个回车
                return ""
            }
        }

        // For example, "\n\nab\n\n\ncd" becomes "ab\ncd".
        if (!isNewline && source.contains("\n")) {
            return source.toString()
                // 去除开头\n
                .replace(leadingNewlines, "")
                // 将连续多个\n替换为一个
                .replace(consecutiveNewlines, "\n")
        }

        return null
    }

    companion object {
        private val leadingNewlines = Regex("^(\n)+")
        private val consecutiveNewlines = Regex("(\n){2,}")
    }
}
