package li.etc.turbo

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Encodes a bitmap into a file with [Bitmap.compress]; no native encoder is used (see [Turbo]).
 */
object ImageCompressor {

    /**
     * Writes [bitmap] to [outputPath] in [format] at [quality] (0..100), replacing any file there,
     * and returns that file. A failed encode or write throws [IOException].
     */
    @JvmStatic
    @Throws(IOException::class)
    fun compress(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int, outputPath: String): File {
        val file = File(outputPath)
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { out ->
            if (!bitmap.compress(format, quality, out)) {
                throw IOException("bitmap compress failed: $outputPath")
            }
        }
        return file
    }
}
