/*
 * Sends requests through an OkHttp client whose first interceptor is SignInterceptor. The second
 * interceptor records the signed request and answers 200 with an empty JSON object, so nothing
 * leaves the process. The test compares the signature in the Authorization header across requests
 * to show what is signed: the timestamp, the query in sorted order, and the body.
 */
package live.kuaidian.tv.network.c

import android.content.Context
import java.time.Duration
import live.kuaidian.tv.App
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

/** The timestamp and signature headers; the clock stands still (Robolectric) unless advanced. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["live.kuaidian.tv.network.c"])
class SignInterceptorTest {

    private val json = MediaType.parse("application/json; charset=utf-8")
    private val sent = mutableListOf<Request>()
    /**
     * Interceptors run in the order they are added, so the recording interceptor sees each request
     * after SignInterceptor has added its headers; it never calls proceed, which ends the chain
     * there.
     */
    private val client = OkHttpClient.Builder()
        .addInterceptor(SignInterceptor())
        .addInterceptor(Interceptor { chain ->
            sent += chain.request()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(json, "{}")).build()
        })
        .build()

    private fun send(url: String, body: String? = null): Request {
        val request = Request.Builder().url(url).apply { if (body != null) post(RequestBody.create(json, body)) }.build()
        // The response is closed at once; only the recorded request is checked.
        client.newCall(request).execute().close()
        return sent.last()
    }

    /**
     * Everything after "Signature=" in the Authorization header.
     */
    private fun signature(request: Request) = request.header("Authorization")!!.substringAfter("Signature=")

    @Test
    fun signatureCoversTimestampQueryAndBody() {
        App::class.java.getDeclaredField("context").apply { isAccessible = true }
            .set(null, RuntimeEnvironment.getApplication() as Context)
        val url = "https://api.streaming.example/v1/notify/notifies"

        val first = send("$url?type=comment&cursor=c1")
        assertTrue(first.header("Authorization")!!.matches(Regex("KD1 Credential=10001, Signature=[0-9a-f]{64}")))
        val timestamp = first.header("X-Crucio-Timestamp")!!

        // Same request: same signature; the query is signed sorted, so its order does not count.
        assertEquals(signature(first), signature(send("$url?type=comment&cursor=c1")))
        assertEquals(signature(first), signature(send("$url?cursor=c1&type=comment")))
        // Changing one query value, c1 to c2, changes the signature.
        assertNotEquals(signature(first), signature(send("$url?type=comment&cursor=c2")))

        val posted = send("https://api.streaming.example/v1/discussions/d1/comments", """{"text":"a"}""")
        assertNotEquals(signature(posted), signature(send("https://api.streaming.example/v1/discussions/d1/comments", """{"text":"b"}""")))
        // The body read for the signature still goes out whole.
        assertEquals("""{"text":"a"}""", Buffer().also { posted.body()!!.writeTo(it) }.readUtf8())

        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        val later = send("$url?type=comment&cursor=c1")
        // Advancing the shadow clock by 1 ms raises the timestamp header by exactly 1, so the
        // header counts milliseconds of that clock.
        assertEquals((timestamp.toLong() + 1).toString(), later.header("X-Crucio-Timestamp"))
        assertNotEquals(signature(first), signature(later))
    }
}
