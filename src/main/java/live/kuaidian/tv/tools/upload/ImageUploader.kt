/*
 * Runs image uploads on a fixed pool, where each task loads the local image, compresses it to a
 * JPEG cache file, uploads it and marks itself succeeded or failed. Futures sit in futureMap keyed
 * by taskId. A single monitor thread takes finished tasks from the completion service, removes
 * them from the map and posts them to imageUploadCallback on the main thread until the map is
 * empty, then sets the completed flag. Each upload call resets that flag and queues another
 * monitor run; cancel and shutdown drop map entries.
 */
package live.kuaidian.tv.tools.upload

import android.os.Handler
import android.os.Looper
import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.CompletionService
import java.util.concurrent.ExecutorCompletionService
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import android.graphics.Bitmap
import li.etc.skycommons.file.FileUtils
import li.etc.turbo.ImageCompressor
import live.kuaidian.tv.App
import live.kuaidian.tv.config.StoragePaths
import live.kuaidian.tv.model.media.LocalImage
import live.kuaidian.tv.network.api.ImageUploadApi
import live.kuaidian.tv.tools.security.BitmapRxHelper
import live.kuaidian.tv.tools.security.blockingGet as awaitValue

class ImageUploader(nThreads: Int) {

    companion object {

        /**
         * Removes, in place, every task that already has an uploadResult and returns the same
         * list, so only tasks still to be sent remain.
         */
        @JvmStatic
        fun removeUploaded(restoreList: MutableList<UploadTask>): List<UploadTask> {
            val iterator = restoreList.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next.uploadResult != null) {
                    iterator.remove()
                }
            }
            return restoreList
        }
    }

    /**
     * Synchronized because upload and cancel write it from the caller's thread while the monitor
     * thread removes entries and checks emptiness.
     */
    private val futureMap: MutableMap<String, Future<UploadTask>> =
        Collections.synchronizedMap(HashMap())

    private val cpuNum = Runtime.getRuntime().availableProcessors()
    /**
     * The pool size is the smaller of nThreads and the processor count, at least one: nThreads 8
     * on 4 processors gives 4, and nThreads 0 gives 1.
     */
    private val threadCount = max(
        1,
        if (nThreads > cpuNum) cpuNum else nThreads
    )

    // Both pools share one thread factory
    private val threadFactory: ThreadFactory = Executors.defaultThreadFactory()

    /**
     * Core and maximum sizes are equal and the queue is unbounded, so extra submissions wait in
     * the queue rather than adding threads.
     */
    private val pool: ExecutorService = ThreadPoolExecutor(
        threadCount,
        threadCount,
        0L,
        TimeUnit.MILLISECONDS,
        LinkedBlockingQueue(),
        threadFactory
    )

    private val completionService: CompletionService<UploadTask> =
        ExecutorCompletionService(pool)

    var imageUploadCallback: ((UploadTask) -> Unit)? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single thread, so monitor runs from repeated upload calls execute one after another.
     */
    private val monitorExecutor: ExecutorService = ThreadPoolExecutor(
        1,
        1,
        0L,
        TimeUnit.MILLISECONDS,
        LinkedBlockingQueue(),
        threadFactory
    )
    private val completed = AtomicBoolean()

    val isCompleted: Boolean
        get() = completed.get()

    fun upload(uploadList: List<UploadTask>?) {
        if (uploadList.isNullOrEmpty()) return
        completed.set(false)

        uploadList.forEach { image ->
            val task = ImageUploadTask(image)
            // The completion service hands finished futures to take() in completion order, not
            // submission order.
            val future = completionService.submit(task)
            // A repeated taskId replaces the earlier future in the map, though that earlier upload
            // still runs.
            futureMap[image.taskId] = future
        }

        monitorExecutor.execute(AwaitCompletion())
    }

    fun shutdown() {
        futureMap.clear()
        pool.shutdownNow()
        monitorExecutor.shutdownNow()
    }

    fun cancel(removeKey: String) {
        // A started upload is interrupted. Its entry leaves the map, so the monitor's emptiness
        // check no longer counts it. If its future is taken later, get throws and the error is
        // only printed.
        futureMap.remove(removeKey)?.cancel(true)
    }

    private class ImageUploadTask(
        private val image: UploadTask,
    ) : Callable<UploadTask> {

        override fun call(): UploadTask {
            val file =
                StoragePaths.CacheDirs.ImageCache.getUploadFile(image.taskId)

            // Any exception from loading, compressing or uploading marks the task failed instead
            // of propagating, so the monitor's get returns the task either way.
            try {
                val bitmap = BitmapRxHelper.loadBitmap(App.context, image.localUri)
                    .awaitValue()

                ImageCompressor.compress(
                    bitmap,
                    Bitmap.CompressFormat.JPEG,
                    90,
                    file.absolutePath
                )
                val imageInfo =
                    ImageUploadApi.uploadImage(
                        LocalImage(
                            file.absolutePath,
                            bitmap.width,
                            bitmap.height
                        )
                    )
                        .awaitValue()

                image.markSuccess(imageInfo)
            } catch (error: Exception) {
                error.printStackTrace()
                image.markFailure()
            }

            // Runs after both success and failure, so the compressed cache file is removed in
            // every case.
            FileUtils.deleteFile(file)
            return image
        }
    }

    private fun deliver(task: UploadTask) {
        imageUploadCallback?.invoke(task)
    }

    private inner class AwaitCompletion : Runnable {

        override fun run() {
            while (futureMap.isNotEmpty()) {
                try {
                    // take blocks until some submitted task finishes.
                    val completed = completionService.take()
                    val task = completed.get()
                    futureMap.remove(task.taskId)
                    mainHandler.post {
                        deliver(task)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Set once the map is empty; callbacks posted to the main thread may still be pending
            // at this point.
            this@ImageUploader.completed.set(true)
        }
    }
}
