/*
 * Runs the tracker against a local HTTP server that records each upload, with the status it sent,
 * the headers and the URL-decoded form, and answers with a status the test can change between
 * steps. Stored events are counted in the app's events table, the background executor is drained
 * so counts are stable, and waitFor polls for results on the upload side. The test stores 120
 * events, shows that 503 answers leave all of them stored, then switches to 200 and checks that
 * batches are deleted in order.
 */
package etc.unicorn

import android.database.DatabaseUtils
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Base64
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import li.etc.unicorn.database.UnicornDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class MessageReporterTest {

    private class Upload(val status: Int, val userAgent: String?, val signature: String?, val form: Map<String, String>)

    /**
     * Written on the server's thread and read on the test thread, hence the thread-safe list and
     * the volatile status; the first answers are 503.
     */
    private val uploads = CopyOnWriteArrayList<Upload>()
    @Volatile
    private var status = 503
    /**
     * Port 0 lets the system pick a free port, read back through server.address; with no executor
     * set, requests are handled one at a time on the server's own thread.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/app/a") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val form = body.split("&").associate {
                // Each pair is split at its first '=' only, so a value holding a raw '=' stays
                // whole.
                val (k, v) = it.split("=", limit = 2)
                k to URLDecoder.decode(v, "UTF-8")
            }
            val code = status
            uploads.add(Upload(code, exchange.requestHeaders.getFirst("User-Agent"),
                exchange.requestHeaders.getFirst("Signature"), form))
            // A length of -1 sends no response body.
            exchange.sendResponseHeaders(code, -1)
            exchange.close()
        }
        start()
    }

    @After
    fun tearDown() {
        // Each test instance makes its own server, so each one is stopped here.
        server.stop(0)
    }

    private fun events(upload: Upload): JSONArray {
        // data_list holds Base64 without line breaks of a gzip stream, and that stream holds a
        // JSON array of events.
        val gzipped = Base64.decode(upload.form["data_list"], Base64.NO_WRAP)
        return JSON.parseArray(GZIPInputStream(gzipped.inputStream()).readBytes().toString(Charsets.UTF_8))
    }

    private fun storedCount(): Long {
        val db = UnicornDatabase.getInstance(RuntimeEnvironment.getApplication()).readableDatabase
        return DatabaseUtils.queryNumEntries(db, "events")
    }

    private fun drainExecutor() {
        // Tracking runs twice through the executor (build the event, then store it).
        repeat(2) {
            // Passes once a marker task posted after the tracked work has run; with two rounds,
            // work queued by the first step is also behind a marker.
            val latch = CountDownLatch(1)
            BackgroundExecutor.execute(Runnable { latch.countDown() })
            assertTrue(latch.await(10, TimeUnit.SECONDS))
        }
    }

    private fun waitFor(condition: () -> Boolean) {
        // Polls every 20 ms and fails after 10 seconds.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    @Test
    fun storesEventsAndUploadsThemInBatchesKeepingThemOnServerErrors() {
        val app = RuntimeEnvironment.getApplication()
        // Gives the active network the internet capability before the tracker is obtained.
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, internet)
        val tracker = UnicornTracker.obtain(app)
        UnicornTracker.setServerUrl(tracker, "http://127.0.0.1:${server.address.port}/app/a")
        tracker.initDeviceId()
        // The store is the app's: what it tracked in the tests before this one is dropped first.
        drainExecutor()
        UnicornDatabase.getInstance(app).writableDatabase.delete("events", null, null)
        for (i in 0 until 120) {
            tracker.track("Tap", JSONObject().fluentPut("i", i))
        }
        drainExecutor()
        assertEquals(120, storedCount())

        // A 5xx stops the upload without deleting anything, also on the next try (uploads run one
        // at a time, so the second request means the first one was handled); it is not retried
        // at once.
        tracker.flush()
        waitFor { uploads.size >= 1 }
        tracker.flush()
        waitFor { uploads.size >= 2 }
        // Leaves half a second for any further request, so the count of exactly two also shows
        // that nothing was retried on its own.
        Thread.sleep(500)
        assertEquals(2, uploads.size)
        assertEquals(120, storedCount())
        val first = uploads[0]
        assertEquals("Unicorn", first.userAgent)
        assertTrue(first.signature!!.isNotEmpty())
        // The form holds only these two fields, and gzip is "1" for the compressed data_list.
        assertEquals(setOf("gzip", "data_list"), first.form.keys)
        assertEquals("1", first.form["gzip"])
        val firstBatch = events(first)
        assertEquals(UnicornDatabase.BATCH_SIZE, firstBatch.size)
        assertEquals("Tap", firstBatch.getJSONObject(0).getString("event"))
        // The first batch starts at i = 0, the oldest event.
        assertEquals(0, firstBatch.getJSONObject(0).getJSONObject("properties").getIntValue("i"))

        // Once the server accepts, each accepted batch is deleted and the next one is sent.
        status = 200
        tracker.flush()
        waitFor { storedCount() == 0L }
        // Only the 200 answers count; the two 503 uploads are left out.
        val accepted = uploads.filter { it.status == 200 }.map { upload ->
            events(upload).map { (it as JSONObject).getJSONObject("properties").getIntValue("i") }
        }
        // The 120 events come back in batches of 50, 50 and 20, and together they list 0 to 119
        // once each, in tracking order.
        assertEquals(listOf(50, 50, 20), accepted.map { it.size })
        assertEquals((0 until 120).toList(), accepted.flatten())
    }
}
