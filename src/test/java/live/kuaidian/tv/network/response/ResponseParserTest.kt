/*
 * Builds HTTP 200 responses with a chosen body and headers and feeds them to ResponseParser. It
 * checks that code 0 yields the typed data and that any other code, or an expiry header, ends in
 * an ApiResponseException. It also checks how the body is read when the codec header is 2. The
 * last test hands those exceptions to the callback wrapper from ErrorMessageHandler and records
 * both the text and code it reports and the local broadcasts it sends. After each call, handle()
 * idles the main looper so that any broadcast posted there has arrived before the checks.
 */
package live.kuaidian.tv.network.response

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.util.Base64
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.model.like.LikeState
import live.kuaidian.tv.network.exception.ApiResponseException
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The envelope {code, msg, data}, its headers, and what each failure code turns into. */
@RunWith(RobolectricTestRunner::class)
class ResponseParserTest {

    /**
     * Every response is HTTP 200, so failures come from the envelope or the headers, never from
     * the status line.
     */
    private fun response(body: String, vararg headers: Pair<String, String>): Response =
        Response.Builder()
            .request(Request.Builder().url("https://api.streaming.example/v1/discussions/d1/like").build())
            .protocol(Protocol.HTTP_1_1).code(200).message("OK")
            .apply { headers.forEach { (name, value) -> header(name, value) } }
            .body(ResponseBody.create(MediaType.parse("application/json"), body))
            .build()

    /**
     * Parses the response as LikeState and returns the ApiResponseException the parse must throw;
     * assertThrows fails the test if nothing is thrown.
     */
    private fun failure(body: String, vararg headers: Pair<String, String>): ApiResponseException =
        assertThrows(ApiResponseException::class.java) {
            ResponseParser.parseData(response(body, *headers), LikeState::class.java)
        }

    @Test
    fun codeZeroGivesTheDataAnyOtherCodeFailsWithIt() {
        val liked = ResponseParser.parseData(
            response("""{"code":0,"msg":"","data":{"like_count":3,"is_liked":true}}"""), LikeState::class.java
        )
        assertEquals(3L, liked.likeCount)
        assertTrue(liked.liked)
        // Codec 2: Base64 of the gzip bytes.
        val gzip = ByteArrayOutputStream().also { out ->
            GZIPOutputStream(out).use { it.write("""{"code":0,"data":{"like_count":4}}""".toByteArray()) }
        }.toByteArray()
        // NO_WRAP keeps the Base64 text on one line, so it forms a single body string.
        val encoded = Base64.encodeToString(gzip, Base64.NO_WRAP)
        assertEquals(4L, ResponseParser.parseData(response(encoded, "X-Crucio-Codec" to "2"), LikeState::class.java).likeCount)

        // An envelope-only call needs no data; a typed one fails without it.
        assertEquals(0, ResponseParser.parseResponse(response("""{"code":0,"msg":"ok"}"""), Void::class.java).code)
        assertEquals(ApiResponseException.TYPE_API_DATA_NULL, failure("""{"code":0,"msg":"ok"}""").type)

        // These four codes all become TYPE_SERVER_ERROR carrying the code, the msg as the message
        // and the data as raw JSON text; the last test shows they differ only in how they are
        // handled.
        for (code in listOf(1, 2, 100, 101)) {
            val e = failure("""{"code":$code,"msg":"m$code","data":{"a":1}}""")
            assertEquals(ApiResponseException.TYPE_SERVER_ERROR, e.type)
            assertEquals(code, e.code)
            assertEquals("m$code", e.message)
            assertEquals("""{"a":1}""", e.rawData)
        }
        // An envelope without a code reports -1.
        assertEquals(-1, failure("""{"msg":"no code"}""").code)
    }

    @Test
    fun ticketExpireHeaderFailsTheCallWhateverTheBody() {
        // Code 0 with valid data still fails when the header is "1".
        val e = failure("""{"code":0,"data":{"like_count":3}}""", "X-Crucio-Ticket-Expire" to "1")
        assertEquals(ApiResponseException.TYPE_API_TICKET_EXPIRE, e.type)
        // An empty value is no expiry.
        ResponseParser.parseData(response("""{"code":0,"data":{}}""", "X-Crucio-Ticket-Expire" to ""), LikeState::class.java)
    }

    @Test
    fun failuresBecomeTextOrBroadcasts() {
        val app = RuntimeEnvironment.getApplication()
        App::class.java.getDeclaredField("context").apply { isAccessible = true }.set(null, app as Context)
        val broadcasts = mutableListOf<Intent>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                broadcasts += intent
            }
        }, IntentFilter().apply {
            addAction("BaseActivity.INTENT_ACTION_TICKET_EXPIRE")
            addAction("BaseActivity.INTENT_ACTION_SERVER_MAINTENANCE")
            addAction("BaseActivity.INTENT_ACTION_BIND_MOBILE")
        })
        // Runs the wrapped callback on the exception, idles the main looper so any posted
        // broadcast is delivered, and returns the last text and code passed to the callback, or ""
        // to 0 if it was never called.
        fun handle(e: Throwable): Pair<String, Int> {
            var shown = "" to 0
            ErrorMessageHandler.wrapCallback { text: String, code: Int -> shown = text to code }(e)
            shadowOf(Looper.getMainLooper()).idle()
            return shown
        }

        // Code 1 shows the app's unauthorized string instead of the server's msg, while code 100
        // shows the msg itself; neither sends a broadcast.
        assertEquals(app.getString(R.string.api_response_failure_unauthorized) to 1, handle(failure("""{"code":1,"msg":"m"}""")))
        assertEquals("gone" to 100, handle(failure("""{"code":100,"msg":"gone"}""")))
        assertTrue(broadcasts.isEmpty())

        // Code 2 shows no text and broadcasts maintenance, with the msg in the "bundle_text"
        // extra.
        assertEquals("" to 2, handle(failure("""{"code":2,"msg":"back at 6"}""")))
        assertEquals("BaseActivity.INTENT_ACTION_SERVER_MAINTENANCE", broadcasts.single().action)
        assertEquals("back at 6", broadcasts.single().getStringExtra("bundle_text"))

        assertEquals("" to 101, handle(failure("""{"code":101,"msg":"bind"}""")))
        assertEquals("BaseActivity.INTENT_ACTION_BIND_MOBILE", broadcasts.last().action)

        // The expiry header reports code -1 with no text and broadcasts ticket expiry, making
        // three broadcasts in all, one for each broadcasting case.
        assertEquals("" to -1, handle(failure("""{"code":0}""", "X-Crucio-Ticket-Expire" to "1")))
        assertEquals("BaseActivity.INTENT_ACTION_TICKET_EXPIRE", broadcasts.last().action)
        assertEquals(3, broadcasts.size)
    }
}
