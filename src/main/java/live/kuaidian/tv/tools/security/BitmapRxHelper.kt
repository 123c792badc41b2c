/*
 * Wraps bitmap loading, scaling and saving in deferred Singles, so the work runs on subscription.
 * A thrown exception, such as requireValidBitmap rejecting a null or zero-sized bitmap, reaches
 * the subscriber as an error.
 */
package live.kuaidian.tv.tools.security

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import io.reactivex.rxjava3.core.Single
import java.io.File
import live.kuaidian.tv.config.StoragePaths
import li.etc.skycommons.view.BitmapUtil
import li.etc.turbo.ImageCompressor

object BitmapRxHelper {
    /**
     * Emits the bitmap paired with the scale ratio applied to it.
     */
    @JvmStatic
    fun scaleBitmapAsync(bitmap: Bitmap, maxWidth: Int): Single<Pair<Bitmap, Float>> =
            Single.defer({ Single.just(bitmap.requireValidBitmap().scaleToMaxWidth(maxWidth)) })

    @JvmStatic
    fun loadBitmap(context: Context, imageUri: Uri?): Single<Bitmap> = Single.defer {
        val resolver = context.applicationContext.contentResolver
        try {
            requireNotNull(imageUri) { "imageUri null" }
            // The orientation is read before decoding and is then applied by rotate to the decoded
            // bitmap.
            val orientation = BitmapUtil.getOrientation(resolver, imageUri)
            val bitmap = BitmapUtil.decodeStream(resolver, imageUri).requireValidBitmap()
            Single.just(BitmapUtil.rotate(bitmap, orientation))
        } catch (e: Exception) {
            Single.error(e)
        }
    }

    @Throws(IllegalArgumentException::class)
    private fun Bitmap?.requireValidBitmap(): Bitmap {
        require(this != null) { "bitmap null" }
        require((width > 0 && height > 0)) { "bitmap width and height must be > 0" }
        return this
    }

    private fun Bitmap.scaleToMaxWidth(maxWidth: Int): Pair<Bitmap, Float> = if (maxWidth > 0 && width > maxWidth) {
        // Example: maxWidth 720 and a 1080x1920 bitmap give a ratio of 0.667 and a height of
        // 1920*0.667+0.5, truncated to 1280. Narrower bitmaps, or a maxWidth of 0 or less, return
        // the bitmap itself with ratio 1.
        val ratio = maxWidth / width.toFloat()
        val scaledBmp = Bitmap.createScaledBitmap(this, maxWidth, (height * ratio + 0.5f).toInt(), true)
        Pair(scaledBmp, ratio)
    } else Pair(this, 1f)

    @JvmStatic
    fun saveBitmapAsPoster(bitmap: Bitmap?): Single<File> = Single.defer {
        // Compresses as JPEG at quality 80 into the same posterJpg cache path on every call.
        Single.just(ImageCompressor.compress(
                bitmap.requireValidBitmap(), Bitmap.CompressFormat.JPEG, 80, StoragePaths.CacheDirs.ShareCache.posterJpg.absolutePath))
    }
}
