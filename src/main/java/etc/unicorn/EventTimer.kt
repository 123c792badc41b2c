/*
 * Counts elapsed time across pause and resume cycles on the monotonic elapsedRealtime clock, so
 * changes to the wall clock do not affect it. Every state change and read is synchronized on the
 * timer.
 */
package etc.unicorn

import android.os.SystemClock

/**
 * Pausable elapsed-time counter; duration() is in milliseconds and is sent as event_duration.
 */
class EventTimer {
    private var elapsed = 0L
    private var startedAt = 0L
    private var running = false

    /**
     * Starts counting from zero.
     */
    @Synchronized
    fun start() {
        elapsed = 0
        startedAt = SystemClock.elapsedRealtime()
        running = true
    }

    /**
     * Drops the time counted so far and keeps counting from now.
     */
    fun reset() = start()

    @Synchronized
    fun pause() {
        if (running) {
            // Folds the open stretch into elapsed: started at 1000 ms and paused at 1600 ms adds
            // 600.
            elapsed += SystemClock.elapsedRealtime() - startedAt
            running = false
        }
    }

    @Synchronized
    fun resume() {
        if (!running) {
            startedAt = SystemClock.elapsedRealtime()
            running = true
        }
    }

    @Synchronized
    fun duration(): Long {
        // While running, adds the open stretch: elapsed 600, resumed at 2000 and read at 2300
        // gives 900.
        return if (running) elapsed + SystemClock.elapsedRealtime() - startedAt else elapsed
    }
}
