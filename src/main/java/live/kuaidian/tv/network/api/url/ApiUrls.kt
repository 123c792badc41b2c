/*
 * Builds full URLs and HttpRequest objects for the API and web domains, and fills in image URL
 * templates. ImageUrls picks one template per device from the configured list. It then replaces
 * the template's placeholders with a uuid, a pixel width and a format. The icon and thumb builders
 * first round a requested width up to a fixed bucket measured in dp, so nearby widths produce the
 * same URL.
 */
package live.kuaidian.tv.network.api.url

import android.os.Build
import li.etc.skycommons.view.ViewUtils
import li.etc.skyhttpclient.c.HttpRequest
import live.kuaidian.tv.config.ApiUrls_Config
import live.kuaidian.tv.config.ConstantRepository
import live.kuaidian.tv.connectivity.DeviceInfo
import java.util.regex.Pattern
import kotlin.math.abs

object ApiUrls {
    @JvmStatic
    fun buildUrl(path: String): String = "https://" + ApiUrls_Config.apiDomain + path

    @JvmStatic
    @JvmOverloads
    fun getBaseUrl(path: String? = null): String = "https://" + ApiUrls_Config.WEB_DOMAIN + (path ?: "")

    @JvmStatic
    fun createRequest(path: String): HttpRequest = HttpRequest.create(buildUrl(path))

    object ImageUrls {
        private val IMAGE_PATTERN = Pattern.compile("\\{uuid\\}|\\{width\\}|\\{format\\}")

        // Picks one of the configured templates, stable per device
        val imageUrlPattern: String by lazy {
            val pattern = ConstantRepository.constant.imageUrlPattern
            if (pattern.isNotEmpty()) {
                // The remainder is taken before abs, so a negative hash still gives an index in
                // range. For example, a hash of -7 with three templates gives -7 % 3 = -1, which
                // becomes index 1. A null device id uses index 0, and a null template entry
                // becomes "".
                pattern[abs((DeviceInfo.getInstance().uniqueId?.hashCode() ?: 0) % pattern.size)] ?: ""
            } else ""
        }
        // Devices at API 18 or above ask for webp and older ones for jpeg. buildJpegUrl ignores
        // this value.
        val format: String = if (Build.VERSION.SDK_INT >= 18) "webp" else "jpeg"

        // Every bucket is converted to pixels once, when ImageUrls is first loaded.
        // halfScreenWidth therefore keeps the screen width measured at that moment.
        private val smallSize: Int = ViewUtils.dpToPx(24.0f)
        private val mediumSize: Int = ViewUtils.dpToPx(48.0f)
        private val largeSize: Int = ViewUtils.dpToPx(72.0f)
        private val halfScreenWidth: Int = ViewUtils.getScreenWidthPixels() / 2
        private val xlargeSize: Int = ViewUtils.dpToPx(120.0f)
        private val mediumLargeSize: Int = ViewUtils.dpToPx(84.0f)
        private val thumbSize: Int = ViewUtils.dpToPx(42.0f)

        @JvmStatic
        fun buildJpegUrl(uuid: String?, width: Int): String? = fillTemplate(uuid, width, "jpeg")

        @JvmStatic
        fun buildUrlWithFormat(uuid: String?, width: Int): String? = fillTemplate(uuid, width, format)

        // Replaces {uuid}, {width} and {format} in the order they appear
        private fun fillTemplate(uuid: String?, width: Int, format: String): String? {
            // A null or empty uuid returns null, while an empty template returns "".
            if (uuid.isNullOrEmpty()) return null
            val sb = StringBuffer()
            try {
                val matcher = IMAGE_PATTERN.matcher(imageUrlPattern)
                var index = 0
                // Placeholders are filled by position, not by name. The first match gets uuid
                // whichever token it is, the second gets width and the third gets format. A fourth
                // or later match is left as written, because nothing replaces it and appendTail
                // copies it unchanged.
                while (matcher.find()) {
                    when (index) {
                        0 -> matcher.appendReplacement(sb, uuid)
                        1 -> matcher.appendReplacement(sb, width.toString())
                        2 -> matcher.appendReplacement(sb, format)
                    }
                    index++
                }
                // If an exception occurs, sb keeps whatever was built so far, and that partial
                // text is returned.
                matcher.appendTail(sb)
            } catch (ignored: Exception) {
            }
            return sb.toString()
        }

        // Rounds the width up to the next size bucket; larger widths pass through
        @JvmStatic
        fun buildIconUrl(uuid: String?, width: Int): String? {
            var w = width
            // For example, at 2 px per dp the buckets are 48, 96 and 144. A width of 30 becomes
            // 48, 100 becomes 144, and 200 stays 200.
            w = if (width > smallSize) {
                if (width > mediumSize) {
                    if (width > largeSize) {
                        width
                    } else {
                        largeSize
                    }
                } else {
                    mediumSize
                }
            } else {
                smallSize
            }
            return fillTemplate(uuid, w, format)
        }

        // Rounds the width up to the next size bucket; larger widths pass through
        @JvmStatic
        fun buildThumbUrl(uuid: String?, width: Int): String? {
            var w = width
            // For example, at 2 px per dp on a 1080 px wide screen the steps are 84, 168, 240 and
            // 540, so a width of 250 becomes 540. If half the screen is narrower than xlargeSize,
            // widths above xlargeSize pass through unchanged.
            w = if (width > thumbSize) {
                if (width > mediumLargeSize) {
                    if (width > xlargeSize) {
                        if (width > halfScreenWidth) {
                            width
                        } else {
                            halfScreenWidth
                        }
                    } else {
                        xlargeSize
                    }
                } else {
                    mediumLargeSize
                }
            } else {
                thumbSize
            }
            return fillTemplate(uuid, w, format)
        }

        // Gives the same result as buildIconUrl, including its bucket rounding.
        @JvmStatic
        fun getIconUrl(uuid: String?, width: Int): String? = buildIconUrl(uuid, width)
    }
}
