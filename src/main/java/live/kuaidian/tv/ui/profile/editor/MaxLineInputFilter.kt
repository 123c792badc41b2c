package live.kuaidian.tv.ui.profile.editor

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Pattern

/**
 * Input filter that limits the number of lines and cleans up newlines.
 *
 * @param maxLineCount Maximum number of lines
 */
class MaxLineInputFilter(val maxLineCount: Int) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        if (source.isEmpty()) {
            // Erase
            return null
        }

        val preText = dest.toString()
        val matcher = NEWLINE_PATTERN.matcher(preText)
        var newlineCount = 0
        while (matcher.find()) {
            newlineCount++
        }
        val curLine = newlineCount + 1

        val newLine = source.toString() == "\n"
        // curLine counts lines in the whole existing text, not the edited range, so a newline
        // typed at any position is refused once the text already holds maxLineCount lines.
        if (newLine && curLine == maxLineCount) {
            // Line limit reached, no new line added
            return ""
        }

        // Line Start Always No New Line
        if (dstart == 0 && newLine) {
            return ""
        }

        // Prev Char Is New Line, Don't Allow New Line
        if (dstart > 0) {
            // Looks only at the character before the cursor; with dstart > 0 this substring is
            // always one character long.
            val lastChar = dest.toString().substring(dstart - 1, dstart)
            if (lastChar == "\n" && newLine) {
                return ""
            }
        }

        // No Consecutive Newlines
        if (!newLine && source.contains("\n")) {
            // 删除开头的换行符并合并连续的换行符
            val cleanSource = source
                    .toString()
                    .replace(LEADING_NEWLINES, "")
                    .replace(MULTI_NEWLINES, "\n")
            // Pasted or multi-character input keeps its newlines but loses leading ones and has
            // each run collapsed to one, e.g. "\n\na\n\n\nb" becomes "a\nb".
            return cleanSource
        }

        // Returning null keeps the source unchanged; an empty string rejects it.
        return null
    }

    companion object {
        private val NEWLINE_PATTERN = Pattern.compile("\n")
        private val LEADING_NEWLINES = Regex("^(\n)+")
        private val MULTI_NEWLINES = Regex("(\n){2,}")
    }

}
