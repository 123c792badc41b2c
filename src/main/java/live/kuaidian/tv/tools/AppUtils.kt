/*
 * Collects app-wide helpers: reading the install channel from the APK, formatting byte sizes and
 * counts, copying text to the clipboard, reading and writing JSON cache files as deferred RxJava
 * sources, and sizing images to a box derived from the screen width. Only fitImageSize keeps
 * state. It caches the screen width minus 140 dp on first use and never refreshes it.
 */
package live.kuaidian.tv.tools

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import com.meituan.android.walle.ChannelInfo
import com.meituan.android.walle.ChannelReader
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import java.io.File
import java.util.Locale
import li.etc.skycommons.file.FileUtils
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.tools.feedback.Toaster

object AppUtils {
    private val paramPattern = "(?<=&&).*?(?=&&)".toPattern()

    /**
     * Recomputed on every read, because the channel is read from the installed APK file each time.
     * A missing path, a missing channel map or a missing channel entry falls back to "dev".
     */
    val appFlavor: String
        get() {
            val apkPath = App.context.applicationInfo?.sourceDir
            var base: ChannelInfo? = null
            if (!TextUtils.isEmpty(apkPath)) {
                val map = ChannelReader.getMap(apkPath?.let { File(it) })
                if (map != null) {
                    val channel = map["channel"]
                    map.remove("channel")
                    base = ChannelInfo(channel, map)
                }
            }
            return base?.channel ?: "dev"
        }

    fun formatFileSize(size: Long): String {
        if (size < 1024) {
            return "$size B"
        } else if (size < 1024 * 1024) {
            return "${size / 1024} KB"
        } else {
            // Integer division in the KB branch shows 1536 bytes as "1 KB". Here the base-1024 log
            // picks the unit index. For 5,000,000 bytes it is about 2.2, so z is 2, the unit is M
            // and the result is "4.77 MB".
            val z = (Math.log(size.toDouble()) / Math.log(1024.0)).toInt()
            val unit = "" + "KMGTPE"[z - 1]
            return String.format(
                    Locale.ENGLISH,
                    "%.2f %sB",
                    size / Math.pow(1024.0, z.toDouble()),
                    unit,
            )
        }
    }

    fun copyToClipboard(context: Context, content: String?) {
        try {
            // Null or empty content does nothing. Any exception from the clipboard service is
            // swallowed, so the toast shows only after a successful copy.
            if (content.isNullOrEmpty()) return

            val clipboard =
                    context.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE)
                            as? ClipboardManager ?: return
            val clip = ClipData.newPlainText(null, content)
            clipboard.setPrimaryClip(clip)
            Toaster.showToast(R.string.copy_to_clipboard)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Deferred, so the file is read on each subscription rather than when this is called. A null
     * file or empty content emits an error instead of a value.
     */
    fun readCacheJson(cacheFile: File?): Single<String> =
            Single.defer<String> { readCacheFile(cacheFile) }

    private fun readCacheFile(cacheFile: File?): SingleSource<String> {
        val json = cacheFile?.let { FileUtils.readFileToString(it) }
        return if (json.isNullOrEmpty()) Single.error(Exception("cache file json null"))
        else Single.just(json)
    }

    /**
     * Defers the write to subscription time. The Completable completes even when writing the temp
     * file fails; in that case the old cache file is left in place.
     */
    fun writeCacheFile(cacheFile: File, json: String): Completable =
            Completable.defer { writeCacheInternal(cacheFile, json) }

    // writes to a temp file first and only replaces the cache file on success
    private fun writeCacheInternal(cacheFile: File, json: String): CompletableSource {
        val tempFile = File(cacheFile.absolutePath + ".temp")
        if (FileUtils.writeStringToFile(json, tempFile)) {
            FileUtils.deleteFile(cacheFile)
            FileUtils.renameFile(tempFile, cacheFile)
        } else {
            FileUtils.deleteFile(tempFile)
        }
        return Completable.complete()
    }

    fun formatPositiveLong(value: Long): String {
        return if (value <= 0L) "" else value.toString()
    }

    fun minOf(a: Int, b: Int): Int {
        return if (a < b) a else b
    }

    private var cachedScreenWidth: Int = 0

    // Fits an image into a box derived from the screen width, chosen by its aspect ratio.
    fun fitImageSize(imageWidth: Int, imageHeight: Int): IntArray {
        if (cachedScreenWidth == 0) {
            cachedScreenWidth = App.screenWidth - ViewUtils.dpToPx(140f)
        }

        // With a usable width of 700 px, shortSide is 280 and maxHeight is 560. A 300x600 image
        // (ratio 0.5) becomes 280x560, an 800x600 image (ratio about 1.33) becomes 560x420, and a
        // 3:1 image reaches the last branch and becomes 700x280.
        val maxWidth: Float = cachedScreenWidth.toFloat()
        val shortSide: Float = maxWidth / 2.5f
        val maxHeight: Float = shortSide * 2

        val newWidth: Float
        val newHeight: Float

        // A zero height gives an infinite ratio, and zero by zero gives NaN. Both fail every range
        // test and land in the final branch, which gives maxWidth by shortSide.
        val imageScale = imageWidth.toFloat() / imageHeight

        if (imageScale < 0.4f) {
            newWidth = shortSide
            newHeight = maxWidth
        } else if (imageScale <= 0.5f) {
            val newImageWidth = shortSide
            newHeight = newImageWidth / imageScale
            newWidth = newImageWidth
        } else if (imageScale > 0.5f && imageScale < 1.0f) {
            newHeight = maxHeight
            newWidth = newHeight * imageScale
        } else if (imageScale >= 1.0f && imageScale < 2.0f) {
            val newImageWidth = maxHeight
            newWidth = newImageWidth
            newHeight = maxHeight * (1 / imageScale)
        } else if (imageScale >= 2.0f && imageScale < 2.5f) {
            newWidth = shortSide / (1 / imageScale)
            newHeight = shortSide
        } else {
            newWidth = maxWidth
            newHeight = shortSide
        }

        return intArrayOf(newWidth.toInt(), newHeight.toInt())
    }
}
