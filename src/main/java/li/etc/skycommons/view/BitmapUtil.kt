/*
 * Stateless bitmap helpers. decodeBitmap reads a file in two passes so it can sub-sample it,
 * getOrientation gives the angle that rotate needs to stand an image upright, and scale resizes to
 * an exact size.
 */
package li.etc.skycommons.view

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.IOException

object BitmapUtil {

    /**
     * Scales the bitmap to exactly width x height (filtered); a bitmap already that size comes back
     * as is.
     */
    @JvmStatic
    fun scale(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    /**
     * Decodes the file at path, sub-sampled by the largest power of two that keeps both sides at
     * least reqWidth x reqHeight. A file that can't be decoded throws IOException.
     */
    @JvmStatic
    fun decodeBitmap(path: String?, reqWidth: Int, reqHeight: Int): Bitmap {
        val options = BitmapFactory.Options()
        // This first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        var sampleSize = 1
        // Each step halves both sides. Example: a 4000x3000 file with a 1000x1000 request passes
        // at 2 (2000x1500) but not at 4 (only 750 high), so it decodes at 2.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        return BitmapFactory.decodeFile(path, options) ?: throw IOException("cannot decode bitmap: $path")
    }

    /**
     * Degrees the image at uri must turn to stand upright, from its EXIF orientation; 0 when it has
     * none or can't be read.
     */
    @JvmStatic
    fun getOrientation(resolver: ContentResolver, uri: Uri): Int = try {
        // use closes the stream; a null stream, a missing EXIF tag or any exception gives 0.
        resolver.openInputStream(uri)?.use { ExifInterface(it).rotationDegrees } ?: 0
    } catch (e: Exception) {
        0
    }

    /**
     * The full-size bitmap at uri; null when it can't be decoded.
     */
    @JvmStatic
    fun decodeStream(resolver: ContentResolver, uri: Uri): Bitmap? =
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }

    /**
     * The bitmap turned clockwise by degrees; a multiple of 360 returns it as is.
     */
    @JvmStatic
    fun rotate(bitmap: Bitmap, degrees: Int): Bitmap {
        // Kotlin's % keeps the sign, so -360 also returns the same bitmap while -90 rotates.
        if (degrees % 360 == 0) return bitmap
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        // Rotating 400x300 by 90 degrees gives a new 300x400 bitmap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
