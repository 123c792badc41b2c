/*
 * Formats dates as text: formatWithPattern wraps SimpleDateFormat, and formatRelative compares the
 * date's calendar fields with the current time. It then picks a relative phrase or a pattern,
 * testing in order same day, previous day, next day, same week and same year, and uses a full date
 * for any other year.
 */
@file:JvmName("DateUtils")

package li.etc.skycommons.date

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Indexed by Calendar.DAY_OF_WEEK minus one, since Calendar numbers Sunday as 1 through Saturday
 * as 7.
 */
private val weekdayNames = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

/**
 * 格式化为时间文本
 *
 * @receiver 待格式化的日期
 * @param pattern 参考取值：
 *                yyyy-MM-dd HH:mm:ss SSS（年月日时分秒毫秒）
 *                yyyyMMddHHmmss（年月日时分秒）
 *                yyyy-MM-dd-EEE（年月日星期）
 * @return 格式化后的时间字符串
 */
@SuppressLint("SimpleDateFormat")
fun Date.formatWithPattern(pattern: String): String {
    return formatWithPattern(pattern, Locale.getDefault())
}

@SuppressLint("SimpleDateFormat")
private fun Date.formatWithPattern(pattern: String, locale: Locale): String {
    // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
    // threads.
    return SimpleDateFormat(pattern, locale).format(this)
}

/**
 * 将时间戳转化为时间文本
 *
 * @param useRecent 当天一天以内的时间是否显示为“秒前|分钟前|小时前”
 */
fun Date.formatRelative(useRecent: Boolean = false, locale: Locale = Locale.getDefault()): String {
    val targetTime = time
    val targetDate = Calendar.getInstance().apply { time = this@formatRelative }
    val now = Calendar.getInstance()
    val year = targetDate[Calendar.YEAR]
    val currentYear = now[Calendar.YEAR]
    // Every branch inside assumes the same year; a past or future date in another year goes
    // straight to the yyyy-MM-dd HH:mm form.
    return if (year == currentYear) {
        if (targetDate[Calendar.YEAR] == now[Calendar.YEAR]
            && targetDate[Calendar.MONTH] == now[Calendar.MONTH]
            && targetDate[Calendar.DAY_OF_MONTH] == now[Calendar.DAY_OF_MONTH]
        ) {
            if (useRecent) {
                val nowTime = now.timeInMillis
                val nowSeconds = (nowTime / 1000).toInt()
                val targetSeconds = (targetTime / 1000).toInt()
                // Whole-second difference. A target later today than now gives zero or less and
                // reads as 刚刚. For example, 150 seconds gives 150 / 60 = 2, shown as "2 分钟前".
                val passedSeconds = nowSeconds - targetSeconds
                when {
                    passedSeconds <= 0 -> {
                        return "刚刚"
                    }
                    passedSeconds <= 60 -> {
                        return "$passedSeconds 秒前"
                    }
                    passedSeconds <= 60 * 60 -> {
                        return "${passedSeconds / 60} 分钟前"
                    }
                    passedSeconds <= 60 * 60 * 24 -> {
                        return "${passedSeconds / 3600} 小时前"
                    }
                }
            }
            // Same-day text when useRecent is off. The yesterday and tomorrow checks that follow
            // compare day-of-month only within the same month, so dates across a month boundary
            // fall through to later branches.
            formatWithPattern("HH:mm", locale)
        } else if (targetDate[Calendar.YEAR] == now[Calendar.YEAR]
            && targetDate[Calendar.MONTH] == now[Calendar.MONTH]
            && targetDate[Calendar.DAY_OF_MONTH] + 1 == now[Calendar.DAY_OF_MONTH]
        ) {
            "昨天 ${formatWithPattern("HH:mm", locale)}"
        } else if (targetDate[Calendar.YEAR] == now[Calendar.YEAR]
            && targetDate[Calendar.MONTH] == now[Calendar.MONTH]
            && targetDate[Calendar.DAY_OF_MONTH] == now[Calendar.DAY_OF_MONTH] + 1
        ) {
            "明天 ${formatWithPattern("HH:mm", locale)}"
        } else if (targetDate[Calendar.YEAR] == now[Calendar.YEAR]
            && targetDate[Calendar.MONTH] == now[Calendar.MONTH]
            && targetDate[Calendar.WEEK_OF_MONTH] == now[Calendar.WEEK_OF_MONTH]
        ) {
            "${weekdayNames[targetDate[Calendar.DAY_OF_WEEK] - 1]} " +
                    formatWithPattern("HH:mm", locale)
        } else {
            "${formatWithPattern("MM-dd HH:mm", locale)}"
        }
    } else {
        formatWithPattern("yyyy-MM-dd HH:mm", locale)
    }
}

/**
 * Kotlin resolves a call with no arguments to this overload rather than the defaulted one, so a
 * plain formatRelative() shows recent-time text.
 */
fun Date.formatRelative(): String {
    return formatRelative(useRecent = true, locale = Locale.getDefault())
}
