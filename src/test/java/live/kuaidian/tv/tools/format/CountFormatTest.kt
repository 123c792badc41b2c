/*
 * Checks compact count text: below 10000 the number is shown as is and negatives show as 0; above
 * that, 万 or 亿 with one decimal, dropped when it is zero; badges are capped at 999+.
 */
package live.kuaidian.tv.tools.format

import org.junit.Assert.assertEquals
import org.junit.Test

/** The play, like and subscribe counts the lists show. */
class CountFormatTest {

    @Test
    fun countsAbove10000ShowInWanAndYiWithOneDecimal() {
        assertEquals("0", CountFormat.formatCompactCount(-5))
        assertEquals("9999", CountFormat.formatCompactCount(9999))
        assertEquals("1万", CountFormat.formatCompactCount(10000))
        assertEquals("1.2万", CountFormat.formatCompactCount(12345))
        // 12345678 is 1234.5678 万, rounded up to one decimal.
        assertEquals("1234.6万", CountFormat.formatCompactCount(12345678))
        assertEquals("1.2亿", CountFormat.formatCompactCount(123456789))
        assertEquals("999+", CountFormat.formatBadgeCount(1000))
    }
}
