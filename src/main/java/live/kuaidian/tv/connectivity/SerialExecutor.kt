/*
 * Funnels tasks onto one worker thread so that they run one after another in submission order. The
 * executor getter is synchronized, so concurrent callers share a single pool. The init block
 * creates the first pool as soon as the object loads, and execute goes through the getter each
 * time.
 */
package live.kuaidian.tv.connectivity

import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object SerialExecutor {
    private var executorService: ThreadPoolExecutor? = null
    private val threadFactory: ThreadFactory = Executors.defaultThreadFactory()

    // Single-thread executor, recreated once it has been shut down
    private val executor: ThreadPoolExecutor
        @Synchronized
        get() {
            var service = executorService
            if (
                    service == null || service.isShutdown
                    || service.isTerminated) {
                // The core and maximum size are both 1 and the queue is unbounded, so extra tasks
                // wait instead of being rejected.
                service = ThreadPoolExecutor(
                    1, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue(),
                    threadFactory
                )
                executorService = service
            }
            return service
        }

    init {
        executor
    }

    fun execute(runnable: Runnable) {
        // Exceptions from submission are printed, not thrown. Exceptions inside a task are not
        // caught here.
        try {
            executor.execute(runnable)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
