package live.kuaidian.tv.tools.format

/**
 * 时长格式化工具
 *
 * 提供时长格式化方法。
 */
object DurationFormat {

    /**
     * 将毫秒转换为可读的时间格式
     *
     * 例如：
     * - 65000 (ms) → "01:05"
     * - 3665000 (ms) → "01:01:05"
     *
     * @param millis 毫秒数
     * @return 格式化后的时间字符串 (MM:SS 或 HH:MM:SS)
     */
    @JvmStatic
    fun formatDuration(millis: Long): String {
        // Integer division drops leftover milliseconds, so 65999 ms still shows "01:05".
        val seconds = millis / 1000
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val secs = seconds % 60

        // The hours field appears only from one hour upward. Minutes never exceed 59, and a
        // negative input gives negative fields.
        return when {
            hours > 0 -> "%02d:%02d:%02d".format(hours, minutes, secs)
            else -> "%02d:%02d".format(minutes, secs)
        }
    }
}
