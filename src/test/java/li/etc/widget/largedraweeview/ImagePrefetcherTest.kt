/*
 * Runs ImagePrefetcher on real files in the app's cache dir and records what its listener
 * receives. prefetch polls until a success, a failure or a five-second deadline. Between checks it
 * idles the main looper, so callbacks posted there are delivered.
 */
package li.etc.widget.largedraweeview

import android.net.Uri
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.facebook.imageformat.DefaultImageFormats
import com.facebook.imageformat.ImageFormat
import com.facebook.imagepipeline.request.ImageRequest
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Saving a large image rests on this: a prefetched local image comes back as a file uri with its
 * format, and only file uris are accepted for reading.
 */
@RunWith(RobolectricTestRunner::class)
class ImagePrefetcherTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Listener that keeps the uri and format of a success and flags a failure; the fields stay
     * null or false until a callback arrives.
     */
    private class Result : PrefetchListenerAdapter() {
        var uri: Uri? = null
        var format: ImageFormat? = null
        var failed = false

        override fun onSuccess(uri: Uri, image: ImageFormat) {
            this.uri = uri
            this.format = image
        }

        override fun onFailure() {
            failed = true
        }
    }

    private fun prefetch(file: File): Result {
        val result = Result()
        ImagePrefetcher.getInstance().prefetch(context, ImageRequest.fromUri(Uri.fromFile(file)), result)
        val deadline = System.currentTimeMillis() + 5000
        // The loop ends on a uri, a failure or the deadline; on timeout the result returns with
        // uri null and failed false, which fails either test's assertions.
        while (result.uri == null && !result.failed && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            // Callbacks posted to the main thread run only when the Robolectric main looper is
            // idled.
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result
    }

    @Test
    fun localFileResolvesToAcceptedFileUri() {
        val png = File(context.cacheDir, "image.png")
        // The header bytes are followed by 32 zero bytes; the test expects the prefetcher to
        // report this file as PNG.
        png.writeBytes(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A) + ByteArray(32))

        val result = prefetch(png)

        assertEquals(Uri.fromFile(png), result.uri)
        assertEquals(DefaultImageFormats.PNG, result.format)
        assertTrue(ImagePrefetcher.isValidUri(result.uri))
        // Remote and content uris are rejected even though they name images, and so is null.
        assertFalse(ImagePrefetcher.isValidUri(Uri.parse("https://example.com/a.png")))
        assertFalse(ImagePrefetcher.isValidUri(Uri.parse("content://media/external/images/1")))
        assertFalse(ImagePrefetcher.isValidUri(null))
    }

    @Test
    fun missingFileFails() {
        assertTrue(prefetch(File(context.cacheDir, "missing.png")).failed)
    }
}
