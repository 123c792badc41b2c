/*
 * Three fixed MIME sets, each exposed to Java as a static field; TYPE_IMAGE_LITE is TYPE_IMAGE
 * without gif, heic and heif.
 */
package li.etc.mediapicker

/**
 * MIME type sets a [li.etc.mediapicker.config.PickerConfig] filters by: all images, all videos,
 * and the still images every decoder reads (no GIF, no HEIF).
 */
object MediaTypes {
    @JvmField
    val TYPE_IMAGE: Set<String> = setOf(
        "image/jpeg", "image/png", "image/gif", "image/bmp", "image/webp", "image/heic", "image/heif"
    )

    @JvmField
    val TYPE_VIDEO: Set<String> = setOf(
        "video/mp4", "video/3gpp", "video/3gpp2", "video/webm", "video/quicktime", "video/x-matroska", "video/avi"
    )

    @JvmField
    val TYPE_IMAGE_LITE: Set<String> = setOf("image/jpeg", "image/png", "image/bmp", "image/webp")
}
