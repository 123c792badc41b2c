/*
 * Reads and writes the system SCREEN_BRIGHTNESS setting through the context's ContentResolver; a
 * missing setting reads as 255.
 */
package live.kuaidian.tv.tools.feedback

import android.content.ContentResolver
import android.content.Context
import android.provider.Settings

class BrightnessController(context: Context) {
    private val resolver: ContentResolver = context.contentResolver

    val brightness: Int
        get() = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255)

    fun setSystemBrightness(newBrightness: Int) {
        // Out-of-range input is clamped to 0..255, so -5 is stored as 0 and 300 as 255.
        val sub = when {
            newBrightness < 0 -> 0
            newBrightness > 255 -> 255
            else -> newBrightness
        }
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, sub)
    }
}
