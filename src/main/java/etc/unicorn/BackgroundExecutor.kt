/*
 * Runs submitted tasks one at a time on a single worker thread, in submission order, through an
 * unbounded queue. Tasks queued here therefore never overlap, which lets callers rely on ordering
 * between them.
 */
package etc.unicorn

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object BackgroundExecutor {

    private val threadFactory: ThreadFactory = Executors.defaultThreadFactory()

    private var executor: ThreadPoolExecutor? = null

    /**
     * Builds the executor as soon as the object is first touched, not on the first task.
     */
    init {
        getExecutor()
    }

    // Single-threaded executor, recreated if it was shut down
    @Synchronized
    private fun getExecutor(): ThreadPoolExecutor {
        var exec = executor
        // A shut-down or terminated executor is replaced, so later tasks are not refused.
        if (exec == null || exec.isShutdown || exec.isTerminated) {
            exec = ThreadPoolExecutor(
                1,
                1,
                0,
                TimeUnit.MILLISECONDS,
                LinkedBlockingQueue(),
                threadFactory
            )
            executor = exec
        }
        return exec
    }

    fun execute(runnable: Runnable) {
        // A submission failure such as rejection is printed and swallowed, so the task is dropped
        // and the caller carries on.
        try {
            getExecutor().execute(runnable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
