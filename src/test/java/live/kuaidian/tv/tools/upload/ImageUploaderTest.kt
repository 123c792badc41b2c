/*
 * Logs in through AccountApi and stores the returned ticket as the "token" cookie in the jar the
 * HTTP client uses. It then uploads one real PNG and one missing file through ImageUploader. It
 * polls isCompleted and idles the main looper so callbacks posted there arrive. Both tasks must
 * come back: the real one with the server's uuid and the bitmap's size, and the missing one marked
 * failed with no result.
 */
package live.kuaidian.tv.tools.upload

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import com.tencent.mmkv.MMKV
import li.etc.skyhttpclient.HttpExecutor
import live.kuaidian.tv.App
import live.kuaidian.tv.config.StoragePaths
import live.kuaidian.tv.connectivity.Base64StringCodec
import live.kuaidian.tv.network.api.AccountApi
import okhttp3.Cookie
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Photos picked for a discussion, comment or report are uploaded before the post goes out. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageUploaderTest {

    @Test
    fun eachPickedPhotoEndsUploadedOrFailedAndIsHandedBackOnTheMainThread() {
        val app = RuntimeEnvironment.getApplication()
        App::class.java.getDeclaredField("context").apply { isAccessible = true }.set(null, app as Context)
        MMKV.initialize(app) {}
        // The client uses the Base64StringCodec singleton as its cookie jar, so the cookie saved
        // next is sent with the upload requests.
        HttpExecutor.init(HttpExecutor.Config().apply {
            client = OkHttpClient.Builder().cookieJar(Base64StringCodec.getInstance()).build()
        })
        val ticket = AccountApi.loginPnv("13800000020").blockingGet().ticket
        Base64StringCodec.getInstance().saveCookie(
            Cookie.Builder().domain("api.streaming.example").name("token").value(ticket).build()
        )
        val photo = File(app.cacheDir, "picked.png").apply {
            // NATIVE graphics mode makes this a real 30 by 20 PNG, whose size the upload result
            // must echo.
            outputStream().use { Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val picked = UploadTask(Uri.fromFile(photo))
        // This file is never written, so its upload has nothing to read and must end failed.
        val gone = UploadTask(Uri.fromFile(File(app.cacheDir, "deleted.png")))
        val delivered = mutableListOf<UploadTask>()
        val uploader = ImageUploader(4).apply { imageUploadCallback = { delivered += it } }

        uploader.upload(listOf(picked, gone))
        val deadline = System.currentTimeMillis() + 20_000
        // Waits up to 20 s off the main thread; the single idle of the main looper that follows
        // delivers what the uploader posted there.
        while (!uploader.isCompleted && System.currentTimeMillis() < deadline) Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(setOf(picked, gone), delivered.toSet())
        assertFalse(picked.pending || picked.failed)
        assertTrue(picked.uploadResult.uuid.startsWith("img-up-"))
        assertEquals(30, picked.uploadResult.width)
        assertEquals(20, picked.uploadResult.height)
        assertTrue(gone.failed && !gone.pending)
        assertNull(gone.uploadResult)
        // The JPEG copy made for the upload is removed afterwards.
        assertFalse(StoragePaths.CacheDirs.ImageCache.getUploadFile(picked.taskId).exists())
    }
}
