package li.etc.skycommons.view

import android.graphics.Bitmap
import android.graphics.BitmapFactory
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
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        var sampleSize = 1
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        return BitmapFactory.decodeFile(path, options) ?: throw IOException("cannot decode bitmap: $path")
    }
}
