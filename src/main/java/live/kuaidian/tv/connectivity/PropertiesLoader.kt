/*
 * Loads build.prop from the system root directory as UTF-8 into a Properties object and serves as
 * the lazy initializer for DeviceInfo. Any read failure is swallowed and yields an empty
 * Properties, so every DeviceInfo getter then uses its Build fallback.
 */
package live.kuaidian.tv.connectivity

import android.os.Environment
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Properties

internal object PropertiesLoader : Function0<Properties> {
    override fun invoke(): Properties {
        return loadBuildProp()
    }

    private fun loadBuildProp(): Properties {
        val properties = Properties()
        try {
            FileInputStream(File(Environment.getRootDirectory(), "build.prop")).use { `is` -> properties.load(InputStreamReader(`is`, "UTF-8")) }
        } catch (ex: Throwable) {
            "properties load failed , ${ex.message}"
        }
        return properties
    }
}
