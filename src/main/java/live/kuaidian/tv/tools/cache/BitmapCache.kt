/*
 * Loads bitmaps by URL through two cache levels: an in-memory LRU measured in kilobytes and a disk
 * LRU keyed by the MD5 hex of the URL. loadBitmap queues an ImageLoadRunnable on a small fixed
 * pool. The runnable checks memory, then disk, and otherwise downloads the response body into the
 * disk cache, decodes it, keeps it in memory and delivers it. A per-key lock map makes concurrent
 * requests for the same URL wait on one download and then reread the cache.
 */
package live.kuaidian.tv.tools.cache

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.collection.LruCache
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.functions.Function
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import live.kuaidian.tv.config.StoragePaths
import li.etc.skyhttpclient.HttpService
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.Util
import okhttp3.internal.cache.DiskLruCache
import okhttp3.internal.io.FileSystem
import okio.BufferedSink
import okio.ByteString
import okio.Okio
import live.kuaidian.tv.tools.security.blockingGet as awaitResult

@Suppress("unused")
object BitmapCache {
    /**
     * Created lazily by getExecutor and created again if it has been shut down or terminated.
     */
    private var executor: ThreadPoolExecutor? = null
    private var threadFactory: ThreadFactory = Executors.defaultThreadFactory()

    /**
     * Maps a cache key to the lock held by the thread downloading it. The entry is removed after
     * every download attempt, whether it succeeded or failed.
     */
    private val pendingLocks = ConcurrentHashMap<String, Any>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * For example, with a 256 MB heap one tenth is 25.6 MB, which is capped at 10 MB, giving 10240
     * KB. With a 64 MB heap the size is 6.4 MB, or 6553 KB.
     */
    val memoryCache: LruCache<String, Bitmap> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val max = Runtime.getRuntime().maxMemory()

        // 默认使用1/10作为缓存内存
        val defaultMemoryCacheSize = max / 10

        // 最大缓存内存使用10M
        val maxMemoryCacheSize: Long = 10 * 1024 * 1024
        val overDefaultSize = defaultMemoryCacheSize >= maxMemoryCacheSize

        val requestCacheSize = if (overDefaultSize) {
            maxMemoryCacheSize
        } else {
            defaultMemoryCacheSize
        }

        // 以KB为单位
        val maxSize = (requestCacheSize / 1024).toInt()
        return@lazy object : LruCache<String, Bitmap>(maxSize) {
            override fun sizeOf(key: String, value: Bitmap): Int {
                // Must use the same kilobyte unit as maxSize. Integer division makes a bitmap
                // under 1 KB count as 0.
                return value.byteCount / 1024
            }
        }
    }

    /**
     * valueCount 1 means each entry holds one stream, at index 0. Both readDiskBitmap and
     * writeResponseToEditor use that index.
     */
    val diskCache: DiskLruCache by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val appCacheDir: File = StoragePaths.CacheDirs.ImageCache.networkDirectory
        val appVersion = 100
        val valueCount = 1
        val maxSize = 50 * 1024 * 1024L

        // 当前仅支持50M 磁盘缓存
        return@lazy DiskLruCache.create(FileSystem.SYSTEM, appCacheDir, appVersion, valueCount, maxSize)
    }

    // 线程数不超过4
    private val poolSize: Int = run {
        // For example, 8 cores gives 4 threads and 2 cores gives 2.
        val size = Runtime.getRuntime().availableProcessors()
        if (size > 4) {
            return@run 4
        }
        size
    }

    /**
     * Synchronized so two concurrent callers cannot each create a pool.
     */
    @Synchronized
    private fun getExecutor(): ThreadPoolExecutor {
        if (executor == null || executor!!.isShutdown || executor!!.isTerminated) {
            // Core and maximum sizes are equal and the queue is unbounded, so extra tasks wait in
            // the queue instead of being rejected.
            executor = ThreadPoolExecutor(
                poolSize,
                poolSize,
                0,
                TimeUnit.MILLISECONDS,
                LinkedBlockingQueue(),
                threadFactory
            )
        }
        return executor!!
    }

    /**
     * Yields 32 lowercase hex characters, which is usable as a DiskLruCache key for any URL.
     */
    fun hashUrl(url: String): String {
        return ByteString.encodeUtf8(url).md5().hex()
    }

    /**
     * Returns at once and runs the callback later, either on a worker thread or posted to the main
     * looper when fixedThread is true. An empty URL schedules nothing, so the callback never runs.
     * Errors from scheduling are printed and swallowed.
     */
    fun loadBitmap(lifecycleOwner: LifecycleOwner, url: String, callback: (Bitmap) -> Unit, fixedThread: Boolean) {
        val lifecycleCallback = LifecycleCallback(lifecycleOwner, fixedThread, callback)

        if (url.isEmpty()) {
            return
        }
        try {
            getExecutor().execute(ImageLoadRunnable(url, lifecycleCallback))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    data class LifecycleCallback(
        val lifecycleOwner: LifecycleOwner,
        val postOnMain: Boolean = true,
        val callback: (Bitmap) -> Unit
    )

    private class ImageLoadRunnable(
        val url: String,
        val callback: LifecycleCallback? = null
    ) : Runnable {
        override fun run() {
            // 先获取缓存
            val key = hashUrl(url)
            // This fast path never touches the lock map.
            val memxCache = loadFromCache(key)
            if (memxCache != null) {
                deliverBitmap(memxCache)
                return
            }

            // 获取阻塞互斥对象，同一个key只有第一个线程负责下载
            var isSelfDownload = false
            // putIfAbsent is atomic, so only the thread whose lock is installed for the key
            // downloads; the others wait on that lock.
            val newLock = Any()
            val pendingLock = pendingLocks.putIfAbsent(key, newLock) ?: newLock.also {
                isSelfDownload = true
            }
            synchronized(pendingLock) {
                // A waiting thread blocks here until the downloader leaves the block. If the cache
                // is still empty, the download failed, and the waiting thread falls through to try
                // a download of its own.
                if (!isSelfDownload) {
                    // 其他线程下载完成，尝试读取缓存
                    loadFromCache(key)?.let { memxCache ->
                        deliverBitmap(memxCache)
                        return
                    }
                }
                // 走自己的下载逻辑的
                val downloadSuccess = download(url, key)
                // Removed before decoding, so requests that arrive later start a fresh round
                // instead of waiting on this lock.
                pendingLocks.remove(key)
                // When the download fails, no callback is delivered for this request.
                if (downloadSuccess) {
                    val diskCache = readDiskBitmap(key)
                    if (diskCache != null) {
                        // 重新缓存一部分回内存
                        memoryCache.put(key, diskCache)
                        // 这里也直接推出去
                        deliverBitmap(diskCache)
                    }
                }
            }
        }

        /**
         * Reading from disk also promotes the bitmap into memory, so later hits skip decoding.
         */
        private fun loadFromCache(key: String): Bitmap? {
            val memxCache = memoryCache[key]
            if (memxCache != null) {
                return memxCache
            }

            // 接下来从文件中查找
            val diskCache = readDiskBitmap(key)
            if (diskCache != null) {
                // 重新缓存一部分回内存
                memoryCache.put(key, diskCache)
                return diskCache
            }
            return null
        }

        /**
         * The lifecycle state is checked on the calling thread before the callback is posted, not
         * when the posted callback runs.
         */
        private fun deliverBitmap(bitmap: Bitmap) {
            val local = callback
            // 仅在生命周期至少为 CREATED 时回调
            if (local != null &&
                local.lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)
            ) {
                if (local.postOnMain) {
                    mainHandler.post {
                        local.callback(bitmap)
                    }
                } else {
                    local.callback(bitmap)
                }
            }
        }
    }

    private fun readDiskBitmap(key: String): Bitmap? {
        var bitmap: Bitmap? = null
        val snapshot: DiskLruCache.Snapshot?
        try {
            // Null when there is no entry for the key or when it was never committed.
            snapshot = diskCache.get(key)
            if (snapshot == null) {
                return null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        try {
            // use closes the snapshot even if decoding throws.
            snapshot.use { snapshot2 ->
                val source = snapshot2.getSource(0)
                val buffer = Okio.buffer(source)

                // Both branches read the whole entry into memory. ImageDecoder throws on bad data,
                // which the catch turns into null. BitmapFactory returns null instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val data = buffer.readByteArray()
                    val bitmapSource = ImageDecoder.createSource(ByteBuffer.wrap(data))
                    bitmap = ImageDecoder.decodeBitmap(bitmapSource)
                } else {
                    val bitmapByteArray = buffer.readByteArray()
                    bitmap = BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapByteArray.size)
                }
            }
        } catch (ioe: Exception) {
            ioe.printStackTrace()
            return null
        }
        return bitmap
    }

    private fun download(url: String, key: String): Boolean {
        var editor: DiskLruCache.Editor? = null
        try {
            // Null while another editor is open for this key, so this call does not write a second
            // time.
            editor = diskCache.edit(key)
            if (editor == null) {
                // 正在写入中，所以不下载了
                return false
            }
            val httpRequest = HttpService.execute(Request.Builder().url(url).get().build())

            val resultEditor = editor
            val resaultEditorMapper = Function<Response, Unit> { result: Response ->
                writeResponseToEditor(resultEditor, result)
            }
            // Blocks the worker until the request finishes and the body has been written. A failed
            // request or the "response error" exception reaches the catch and returns false.
            httpRequest.map(resaultEditorMapper).awaitResult()
        } catch (exception: Exception) {
            exception.printStackTrace()
            return false
        } finally {
            // Discards a partly written entry after a failure. An entry that was already committed
            // is left as it is.
            editor?.abortUnlessCommitted()
        }
        return true
    }

    private fun writeResponseToEditor(editor: DiskLruCache.Editor, response: Response) {

        var sink: BufferedSink? = null

        try {

            // Prepare the destination.
            val responseBody = response.body()
            // A non-2xx status or a missing body throws here, so nothing is committed.
            if (!response.isSuccessful || responseBody == null) {
                throw Exception("response error")
            }
            sink = Okio.buffer(editor.newSink(0))

            // Stream it to the destination.
            sink.writeAll(responseBody.source())
            // Closed before commit so all buffered bytes reach the entry. The finally block covers
            // the error path.
            sink.close()

            // Mark the snapshot as valid.
            editor.commit()

        } finally {
            Util.closeQuietly(sink)
            Util.closeQuietly(response.body())
        }
    }

    /**
     * Bytes currently stored on disk, or 0 if the cache cannot be opened or read.
     */
    val diskCacheSize: Long
        get() = try {
            diskCache.size()
        } catch (e: Exception) {
            0L
        }
}
