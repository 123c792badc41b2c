/*
 * Reports device and system details for the app, chiefly as inputs to the user-agent string. Each
 * build getter reads a key from the build.prop file and falls back to the matching
 * android.os.Build field when the key is absent or the file could not be read. The file is loaded
 * once and shared through buildPropertiesLazy. The ROM label, unique ID and user agent are
 * computed on first use and then reused. userAgent reads buildSdk, buildModel, buildManufacturer,
 * roomType, screenInfo and uniqueId, so its first call computes all of them.
 */
package live.kuaidian.tv.connectivity

import android.content.res.Resources
import android.os.Build
import android.util.Base64
import java.util.Properties
import li.etc.skycommons.misc.Digests
import li.etc.skycommons.os.DeviceInfo as DeviceUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.tools.AppUtils

/**
 * DeviceInfo 获取系统与机器信息
 */
class DeviceInfo {
    companion object {
        /**
         * Process-wide instance, created on the first getInstance call under a lock.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DeviceInfo() }

        fun getInstance() = instanceLazy.value
    }

    /**
     * PropertiesLoader is itself the initializer function, so build.prop is read at most once per
     * instance, by the first getter that needs it.
     */
    private val buildPropertiesLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED, PropertiesLoader)

    private fun getBuildProperties(): Properties {
        return buildPropertiesLazy.value
    }

    val cpu: String?
        get() = getBuildProperties().getProperty("ro.board.platform", Build.HARDWARE)
    val buildModel: String?
        get() = getBuildProperties().getProperty("ro.product.model", Build.MODEL)
    val buildManufacturer: String?
        get() = getBuildProperties().getProperty("ro.product.manufacturer", Build.MANUFACTURER)
    val buildBrand: String?
        get() = getBuildProperties().getProperty("ro.product.brand", Build.BRAND)
    val buildHardware: String?
        get() = Build.HARDWARE
    val buildBoard: String?
        get() = getBuildProperties().getProperty("ro.product.board", Build.BOARD)
    val buildId: String?
        get() = getBuildProperties().getProperty("ro.build.id", Build.ID)
    val buildProduct: String?
        get() = getBuildProperties().getProperty("ro.product.name", Build.PRODUCT)
    val buildDisplay: String?
        get() = getBuildProperties().getProperty("ro.build.display.id", Build.DISPLAY)
    val buildFingerprint: String?
        get() = getBuildProperties().getProperty("ro.build.fingerprint", Build.FINGERPRINT)
    val buildDevice: String?
        get() = getBuildProperties().getProperty("ro.product.device", Build.DEVICE)
    val buildRelease: String?
        get() = getBuildProperties().getProperty("ro.build.version.release", Build.VERSION.RELEASE)
    /**
     * The fallback turns SDK_INT into text so both branches give a String, e.g. 33 becomes "33".
     */
    val buildSdk: String?
        get() = getBuildProperties().getProperty("ro.build.version.sdk", Build.VERSION.SDK_INT.toString())
    /**
     * Computed once by demand(), which probes system properties on first access.
     */
    val roomType: String by lazy { demand() }
    val screenInfo: String
        get() {
            val dm = Resources.getSystem().displayMetrics
            return dm.densityDpi.toString() + "dpi-" + dm.widthPixels + "x" + dm.heightPixels
        }

    /**
     * 获取机器唯一 ID
     */
    val uniqueId: String?
        get() {
            // A null or empty cache means the ID has not been computed yet, so the hash is taken
            // once and then reused.
            if (cachedUniqueId.isNullOrEmpty()) {
                // A missing IMEI becomes an empty string, so the hashed input is then ";;"
                // followed by the Android ID, e.g. ";;abc".
                val imei = DeviceUtils.getImei(App.context) ?: ""
                val androidId = DeviceUtils.getAndroidId(App.context)
                val res = imei + ";;" + androidId
                // Stored as the SHA-1 hex digest of the UTF-8 bytes, so the raw identifiers
                // themselves are not placed in the user agent.
                cachedUniqueId = Digests.sha1Hex(res.toByteArray(charset("UTF-8")))
            }
            return cachedUniqueId
        }

    /**
     * 获取 UserAgent
     */
    val userAgent: String?
        get() {
            if (cachedUserAgent.isNullOrEmpty()) {
                val model = buildModel ?: ""
                // NO_WRAP keeps the encoded value on one line with no trailing newline, e.g. model
                // "ab" becomes "YWI=". Encoding also keeps spaces and non-ASCII characters out of
                // the header.
                val base64Model = Base64.encodeToString(model.toByteArray(charset("UTF-8")), Base64.NO_WRAP)
                val vendor = buildManufacturer ?: ""
                val base64Vendor = Base64.encodeToString(vendor.toByteArray(charset("UTF-8")), Base64.NO_WRAP)
                // Fields are separated by semicolons inside the parentheses. Reading roomType and
                // uniqueId here computes them if they are not cached yet.
                val os = "Android/$buildSdk;Build/$base64Model;Manufacturer/$base64Vendor;Os/$roomType;Screen/$screenInfo;Uid/$uniqueId"
                // The app flavor is appended to the fixed name and version prefix.
                cachedUserAgent = "CrucioTV/1.08.02.${AppUtils.appFlavor} ($os)"
                "UserAgent =  $cachedUserAgent"
            }
            return cachedUserAgent
        }

    /**
     * Checks vendor-specific properties in a fixed order and returns the label of the first one
     * that is set. If none is set, or every lookup fails, the result is "other".
     */
    private fun demand(): String {
        return when {
            !getSystemProperty("ro.miui.ui.version.name").isNullOrEmpty() -> "miui"
            !getSystemProperty("ro.build.version.emui").isNullOrEmpty() -> "emui"
            !getSystemProperty("ro.build.version.opporom").isNullOrEmpty() -> "coloros"
            !getSystemProperty("ro.vivo.os.version").isNullOrEmpty() -> "funtouchos"
            !getSystemProperty("ro.build.flyme.version").isNullOrEmpty() -> "flyme"
            else -> "other"
        }
    }

    /**
     * Reads a system property through reflection on the hidden android.os.SystemProperties class.
     * Any failure, including a missing class or method, is printed and gives null, which demand()
     * treats as not set.
     */
    private fun getSystemProperty(prop: String): String? {
        var line: String? = null
        try {
            val p = Class.forName("android.os.SystemProperties")
            val get = p.getDeclaredMethod("get", String::class.java, String::class.java)
            line = get.invoke(null, prop, null) as? String
        } catch (ex: Throwable) {
            ex.printStackTrace()
            "systemProperties  load failed , $prop , ${ex.message}"
        }
        return line
    }

    /**
     * Caches for uniqueId and userAgent, filled lazily by their getters.
     */
    private var cachedUniqueId: String? = null
    private var cachedUserAgent: String? = null
}
