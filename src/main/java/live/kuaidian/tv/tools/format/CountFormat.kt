/*
 * Turns counts into short display strings. One format is compact, using 万 or 亿 with up to one
 * decimal. Another gives coarse magnitude labels. The third is a badge count capped at 999+.
 */
package live.kuaidian.tv.tools.format

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * 数量格式化工具
 *
 * 提供各种格式的数量格式化方法。
 */
object CountFormat {

    /**
     * 格式化数字，超过万使用"万"单位，超过亿使用"亿"单位
     *
     * 例如：
     * - 1234 → "1234"
     * - 12345 → "1.2万"
     * - 12345678 → "1234.6万"
     * - 123456789 → "1.2亿"
     *
     * @param count 数量
     * @return 格式化后的字符串
     */
    @JvmStatic
    fun formatCompactCount(count: Long): String {
        // Negative counts are also shown as "0".
        if (count <= 0) return "0"
        if (count < 10000) return count.toString()

        val suffix: String
        val divided: Double
        // The unit is chosen before rounding. So 99999999 gives 9999.9999, which rounds to
        // 10000.00 and is shown as "10000万" rather than switching to 亿.
        if (count < 100000000) {
            suffix = "万"
            divided = count.toDouble() / 10000.0
        } else {
            suffix = "亿"
            divided = count.toDouble() / 100000000.0
        }
        // 四舍五入保留两位小数后格式化
        val rounded = BigDecimal(divided).setScale(2, RoundingMode.HALF_UP).toDouble()
        // The "#.#" pattern drops trailing zeros, so 20000 becomes 2.00 and is shown as "2万".
        val formatter = DecimalFormat("#.#")
        return "${formatter.format(rounded)}$suffix"
    }

    /**
     * 格式化中文数量，显示"千"、"万"单位
     *
     * 例如：
     * - 500 → "500"
     * - 1500 → "1千"
     * - 50000 → "5万"
     * - 200000 → "20万"
     * - 2000000 → "百万"
     *
     * @param count 数量
     * @return 格式化后的字符串
     */
    @JvmStatic
    fun formatChineseCount(count: Long): String {
        // Integer division truncates rather than rounds: 1999 gives "1千" and 999999 gives "99万".
        // Negative counts fall into the first branch and are printed unchanged.
        return when {
            // 少于 1000：直接显示
            count < 1000 -> count.toString()
            // 千位：1000-9999
            count < 10000 -> "${(count / 1000).toInt()}千"
            // 万位：10000-999999
            count < 1000000 -> "${(count / 10000).toInt()}万"
            // 百万：1000000-9999999
            count < 10000000 -> "百万"
            // 千万：10000000-99999999
            count < 100000000 -> "千万"
            // 亿：100000000+
            else -> "上亿"
        }
    }

    /**
     * 格式化徽章数量
     *
     * 例如：
     * - 5 → "5"
     * - 99 → "99"
     * - 1000 → "999+"
     *
     * @param count 数量
     * @return 格式化后的字符串
     */
    @JvmStatic
    fun formatBadgeCount(count: Int): String {
        // Anything at or below 999, negatives included, is printed unchanged.
        return if (count > 999) "999+" else count.toString()
    }
}
