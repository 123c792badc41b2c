/*
 * Collects analytics events, stores them in a local database and uploads them in batches on a
 * dedicated handler thread. enqueueEvent hands each event to BackgroundExecutor, where
 * enqueueEventAsync holds events whose distinct_id is "NULL" in memory until a real one arrives,
 * writes events to UnicornDatabase, and asks ReportScheduler to flush now or after a delay. The
 * scheduler's thread runs sendData. That loop builds a batch from stored rows, gzips and
 * Base64-encodes it, posts it with sendHttpRequest, then deletes the sent rows up to the batch's
 * last id. The type of failure and the HTTP status decide whether a batch is deleted or kept for a
 * later pass.
 */
package etc.unicorn

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Base64
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import li.etc.unicorn.database.UnicornDatabase
import li.etc.unicorn.tools.Logger
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPOutputStream
import li.etc.skycommons.misc.Digests
import li.etc.skycommons.network.NetworkUtils

/**
 * Description 数据上报类
 */
class MessageReporter private constructor(private val context: Context) {
    /**
     * Events whose distinct_id is "NULL" wait here, and only enqueueEventAsync reads or clears
     * them; the copy-on-write list lets the loop there iterate a snapshot while other adds happen.
     */
    private val cacheEventsList =
        Collections.synchronizedList(CopyOnWriteArrayList<JSONObject>())
    /**
     * Created with the reporter, so the first getInstance call also starts the upload thread.
     */
    internal val scheduler = ReportScheduler()
    /**
     * Computed on the first request, on the handler thread; it is "unknown" when package info
     * cannot be read.
     */
    private val signature by lazy {
        getAppSignature(context)
    }

    /**
     * 存入DB
     * @param eventObject JSONObject
     */
    fun enqueueEvent(eventObject: JSONObject) {

        // This catch covers only submitting the task; anything enqueueEventAsync throws happens
        // later on the executor.
        try {
            BackgroundExecutor.execute {
                enqueueEventAsync(eventObject, this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * lastId is the id of the batch's last row; sendData uses it as the bound for deleteEventsUpTo
     * and to detect a batch that did not shrink.
     */
    class Batch(var lastId: Long, var json: String)

    /**
     * Thrown when compression fails; sendData answers it by deleting the batch's rows and
     * continuing, not by resending.
     */
    class RetryException : Exception()
    /**
     * Wraps every non-HTTP failure of sendHttpRequest; sendData then stops the loop and leaves the
     * rows stored.
     */
    class WrappedException(e: Exception) : Exception(e)

    /**
     * httpCode is the status that sendData uses to choose between deleting and keeping the batch.
     */
    class HttpException2(message: String?, var httpCode: Int) : Exception(message)

    companion object {
        /**
         * Message codes that ReportHandler dispatches on.
         */
        private const val REPORT_MESSAGE = 1
        private const val CLEANALL_MESSAGE = 2

        /**
         * Volatile so the unlocked fast path in getInstance sees a fully built instance, with the
         * synchronized block making sure only one is created.
         */
        @Volatile
        private var instance: MessageReporter? = null

        /**
         * Only the context from the first call is kept; later arguments are ignored.
         */
        fun getInstance(appContext: Context): MessageReporter {
            var reporter = instance
            if (reporter != null) {
                return reporter
            }
            synchronized(this) {
                reporter = instance
                if (reporter == null) {
                    reporter = MessageReporter(appContext)
                    instance = reporter
                }
            }
            return reporter!!
        }

        /**
         * Returns the SHA-1 hex of the first signer's certificate, read from signingInfo on API 28
         * and above and from the older signatures field below that. Any exception, including a
         * null tripping the !! operator, and an empty array both yield "unknown".
         */
        fun getAppSignature(context: Context): String {
            val signatures: Array<Signature> = try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    context.packageManager.getPackageInfo(
                        context.packageName,
                        PackageManager.GET_SIGNING_CERTIFICATES
                    ).signingInfo!!.apkContentsSigners
                } else {
                    context.packageManager.getPackageInfo(
                        context.packageName,
                        PackageManager.GET_SIGNATURES
                    ).signatures!!
                }
            } catch (e: java.lang.Exception) {
                return "unknown"
            }

            return if (signatures.isNotEmpty()) {
                val sign = signatures[0].toByteArray()
                Digests.sha1Hex(sign)
            } else {
                "unknown"
            }
        }

        /**
         * Compress raw data message with GZIP and encode it using Base64
         */
        private fun compressAndEncode(s: String): String {
            // An empty input is rejected here; sendData turns this into RetryException.
            if (s.isEmpty()) {
                throw java.lang.NullPointerException("rawMessage == null")
            }
            var compressedBytes: ByteArray? = null
            // The GZIP stream is closed before toByteArray so the gzip trailer is written; NO_WRAP
            // then keeps the Base64 text on one line.
            ByteArrayOutputStream().use { os ->
                GZIPOutputStream(os).use { gos -> gos.write(s.toByteArray()) }
                compressedBytes = os.toByteArray()
            }
            return Base64.encodeToString(compressedBytes, Base64.NO_WRAP)
        }

        /**
         * Store json in the database
         */
        private fun enqueueEventAsync(eventObject: JSONObject, reporter: MessageReporter) {
            // Only the literal "NULL" defers an event; with no distinct_id key getString gives
            // null, which does not match, so the event is stored.
            if ("NULL" == eventObject.getString("distinct_id")) {
                reporter.cacheEventsList.add(eventObject)
                return
            }

            // When the first event with a real id arrives, the cached events are written before
            // it, keeping their order. If the tracker is not a UnicornTracker, the cache is left
            // as it is.
            if (reporter.cacheEventsList.isNotEmpty()) {
                val tracker = UnicornTracker.getInstance()
                if (tracker is UnicornTracker) {
                    val superProperties = tracker.baseProperties
                    val cachedJson = mutableListOf<String>()
                    for (jsonObject in reporter.cacheEventsList) {
                        val properties = jsonObject.getJSONObject("properties")
                        // putAll overwrites any same-named keys in the cached event's properties
                        // with the base values, and distinct_id is replaced with the base
                        // $device_id.
                        properties.putAll(superProperties)
                        jsonObject["distinct_id"] = superProperties.getString("\$device_id")
                        val json = JSON.toJSONString(jsonObject)
                        cachedJson.add(json)
                    }
                    UnicornDatabase.getInstance(reporter.context)
                        .insertEvents(cachedJson)
                    cachedJson.clear()
                    reporter.cacheEventsList.clear()
                }
            }

            val message = JSON.toJSONString(eventObject)
            Logger.d("enqueueEvent = $message")
            // A negative count from insertEvents asks for an immediate flush; otherwise a delayed
            // flush is scheduled unless one is already pending.
            val number =
                UnicornDatabase.getInstance(reporter.context).insertEvents(listOf(message))
            if (number < 0) {
                reporter.scheduler.flush()
            } else {
                reporter.scheduler.scheduleFlush()
            }

        }

        /**
         * Post all queued events to the server.
         *
         * @param reporter this MessageReporter instance
         */
        private fun sendData(reporter: MessageReporter) {
            // token keeps the previous batch's lastId; deleteEvents is false only after an HTTP
            // status that keeps rows.
            var token: Long? = null
            var deleteEvents = true
            var running = true
            val tracker = UnicornTracker.getInstance()
            val serverURL = tracker.getServerUrl()
            // Without a server URL or network, rows stay stored until something schedules another
            // pass.
            if (serverURL.isNullOrEmpty()) {
                return
            }
            val service = reporter.context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)
            if (!NetworkUtils.isNetworkAvailable(service as? ConnectivityManager)) {
                return
            }
            // Starts at 100, then takes the value returned by deleteEventsUpTo, which the log
            // reports as remaining; the loop ends once it is zero or less.
            var dataLimit = 100
            while ((running) && (dataLimit > 0)) {
                val batch = reporter.buildBatch()
                    ?: break
                Logger.i("MessageReporter sendData = ${batch.json}")
                // The same lastId after a deletion means the rows were not removed. For example, a
                // batch ending at id 42 is sent, rows up to 42 are deleted, and the next batch
                // still ends at 42, so the table is cleared to stop endless resending.
                if (batch.lastId == token && deleteEvents) {
                    Logger.w("MessageReporter sendData id 重复！ = ${batch.lastId}")
                    UnicornDatabase.getInstance(reporter.context).clearAll()
                    running = false
                    continue
                }
                token = batch.lastId
                try {
                    // Turning a compression error into RetryException routes it to the branch that
                    // deletes the batch.
                    val encoded: String = try {
                        compressAndEncode(batch.json)
                    } catch (e: Exception) {
                        throw RetryException()
                    }
                    // redirect=false allows sendHttpRequest exactly one redirect hop.
                    reporter.sendHttpRequest(serverURL, encoded, false)
                    deleteEvents = true
                    dataLimit =
                        UnicornDatabase.getInstance(reporter.context)
                            .deleteEventsUpTo(token)

                    Logger.w("MessageReporter sendData 完成 ，删除数据，剩余 = $dataLimit, 检查要不要继续发送")

                } catch (re: RetryException) {
                    Logger.log(re)
                    dataLimit = UnicornDatabase.getInstance(reporter.context)
                        .deleteEventsUpTo(token)
                    Logger.w("MessageReporter sendData 完成 ，删除数据，剩余 = $dataLimit, 检查要不要继续发送")
                // continue at while loop
                } catch (e: HttpException2) {
                    Logger.log(e)
                    val failCode = e.httpCode
                    // Not found, forbidden and server errors keep the events for a later attempt
                    deleteEvents = !(failCode == 404
                            || failCode == 403
                            || failCode in 500..599)
                    if (deleteEvents) {
                        dataLimit = UnicornDatabase.getInstance(reporter.context)
                            .deleteEventsUpTo(token)
                        Logger.w("MessageReporter sendData 完成 ，删除数据，剩余 = $dataLimit, 检查要不要继续发送")
                    } else {
                        // Zero ends the loop, so a kept batch is retried on a later REPORT_MESSAGE
                        // rather than in a tight loop. For example, a 503 keeps the rows, while a
                        // 400 deletes rows up to token.
                        dataLimit = 0
                    }
                } catch (ex: WrappedException) {
                    // Wrapped network and I/O failures stop this pass without deleting anything.
                    Logger.log(ex)
                    running = false
                } catch (ex: Exception) {
                    Logger.log(ex)
                    running = false
                } catch (throwable: Throwable) {
                    // Throwables that are not Exceptions delete the batch, then propagate out of
                    // handleMessage.
                    val removedEvents = UnicornDatabase.getInstance(
                        reporter.context
                    ).deleteEventsUpTo(token)
                    Logger.w("MessageReporter sendData 完成 ，删除数据，剩余 = $removedEvents, 检查要不要继续发送")
                    throw throwable
                }
            }
        }
    }

    /**
     * Posts the encoded batch as a form body and treats any non-2xx final status as
     * HttpException2. It follows one 3xx redirect itself by calling itself with redirect=true, so
     * a second redirect ends in the status check and throws.
     */
    @Throws(HttpException2::class, WrappedException::class)
    private fun sendHttpRequest(url: String, rawMessage: String, redirect: Boolean) {
        var connection: HttpURLConnection? = null
        try {
            val requestUrl = URL(url)
            connection = requestUrl.openConnection() as HttpURLConnection
            // Redirects are handled by hand below so that the POST body is sent again to the new
            // location.
            connection.setInstanceFollowRedirects(false)
            connection.addRequestProperty("User-Agent", "Unicorn")
            connection.addRequestProperty("Connection", "close")
            connection.setRequestProperty("Signature", signature)
            val builder = Uri.Builder()
            if (rawMessage.isEmpty()) {
                builder.appendQueryParameter("crc", rawMessage.hashCode().toString() + "")
            }
            builder.appendQueryParameter("gzip", "1")
            builder.appendQueryParameter("data_list", rawMessage)
            // encodedQuery form-encodes the pairs, percent-escaping the Base64 characters '+', '/'
            // and '=' in data_list.
            val post = builder.build().encodedQuery
            if (post.isNullOrEmpty()) {
                return
            }
            val postBytes = post.toByteArray()
            // Sets a fixed length from the byte count so the body is not chunked; this must happen
            // before the output stream is opened.
            connection.setFixedLengthStreamingMode(postBytes.size)
            connection.setDoOutput(true)
            connection.setRequestMethod("POST")
            connection.outputStream.use { os ->
                BufferedOutputStream(os).use { bos ->
                    bos.write(postBytes)
                    // Every write of a request body also schedules a delayed REPORT_MESSAGE on the
                    // handler thread, unless one is already pending, so a later pass picks up
                    // anything left.
                    scheduler.scheduleFlush()
                }
            }

            val responseCode = connection.responseCode
            if (!redirect
                && (responseCode == 307 || responseCode == 301 || responseCode == 302)
            ) {
                // Each header name is tried in turn, and an empty first result falls back to the
                // lowercase name.
                var location = connection.getHeaderField("Location")
                if (location.isNullOrEmpty()) {
                    location = connection.getHeaderField("location");
                }
                var newURL: String? = null
                if (!location.isNullOrEmpty()) {
                    if (location.startsWith("http://") || location.startsWith("https://")){
                        newURL = location
                    }else{
                        // A relative Location is joined to the original protocol and host only, so
                        // a port in the original URL is not carried over.
                        val ur = requestUrl
                        newURL = ur.protocol + "://" + ur.host + location
                    }
                }
                if (!newURL.isNullOrEmpty()) {
                    try {
                        // Disconnects before the recursive call; the finally block disconnects
                        // again and ignores any error.
                        connection.disconnect()
                    } catch (e: java.lang.Exception) {
                    }
                    sendHttpRequest(newURL, rawMessage, true)
                    return
                }
            }
            Logger.i("MessageReporter sendHttpRequest responseCode = $responseCode")
            // Only 200 to 299 succeeds; for example 204 passes and 304 throws.
            if (responseCode < HttpURLConnection.HTTP_OK
                || responseCode >= HttpURLConnection.HTTP_MULT_CHOICE
            ) {
                throw HttpException2("Http Error", responseCode)
            }
        } catch (e: HttpException2) {
            // Rethrown as is so the general catch below does not wrap it.
            throw e
        } catch (e: Exception) {
            throw WrappedException(e)
        } finally {
            connection?.let {
                try {
                    it.disconnect()
                } catch (ex: Exception) {
                    // ignore
                }
            }
        }
    }

    /**
     * Parses each stored row back into an object and serializes them together as one JSON array.
     * lastId is taken from the last element, so deleting up to it removes the whole batch only if
     * getEvents returns rows in ascending id order. Any parse error returns null, which ends
     * sendData's loop and leaves the rows stored.
     */
    private fun buildBatch(): Batch? {
        try {
            val array = JSONArray()
            val events = UnicornDatabase.getInstance(context).getEvents()
            if (events.isNullOrEmpty()) {
                return null
            }
            val lastId: Long = events.last().id
            for (parsedMessage in events) {
                array.add(JSON.parseObject(parsedMessage.data))
            }
            var json = array.toJSONString()
            return Batch(lastId, json)
        } catch (e: Exception) {
            Logger.log(e)
            return null
        }
    }

    /**
     * One background thread at minimum priority runs every send, so upload passes never overlap.
     */
    inner class ReportScheduler {
        private val handler: Handler

        init {
            val worker: String = this.javaClass.name
            val handlerThread = HandlerThread(worker, Thread.MIN_PRIORITY)
            handlerThread.start()
            handler = ReportHandler(handlerThread.looper)
        }

        /**
         * Sends immediately even when a delayed message is pending, so two passes may run back to
         * back.
         */
        @Synchronized
        fun flush() {
            handler.sendMessage((handler.obtainMessage(REPORT_MESSAGE)))
        }

        @Synchronized
        fun scheduleFlush() {
            // hasMessages counts pending delayed messages too, so repeated enqueues never push the
            // flush back. For example, events at 0s and 10s both go out at 15s.
            if (!handler.hasMessages(REPORT_MESSAGE)) {
                // report again after 15 seconds
                handler.sendMessageDelayed(
                    handler
                        .obtainMessage(REPORT_MESSAGE),
                    15000L
                )
            }
        }

        inner class ReportHandler(looper: Looper) : Handler(looper) {
            /**
             * Runs on the handler thread, so sendData and clearAll never run concurrently with
             * each other.
             */
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    REPORT_MESSAGE -> {
                        sendData(this@MessageReporter)
                    }
                    CLEANALL_MESSAGE -> {
                        UnicornDatabase.getInstance(context).clearAll()
                    }
                }
            }
        }
    }
}
