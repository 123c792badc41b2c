/*
 * Robolectric tests of App.StartupTasks. The first test checks when each kind of task runs
 * relative to runAll: sync tasks run in the order they were added, on the calling thread; parallel
 * tasks run on another thread and finish before runAll returns; deferred tasks run after it
 * returns. The second test reads the private queues by reflection to check that the SDK setup
 * tasks are queued only once the privacy consent is stored. The @After hook clears the consent
 * key, so the result of the second test does not depend on the order the tests run in.
 */
package live.kuaidian.tv

import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import live.kuaidian.tv.connectivity.MmkvStore
import live.kuaidian.tv.ui.splash.AppPrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {

    /** The store outlives one test (MmkvStore keeps its instance), so the consent is not left behind. */
    @After
    fun forgetConsent() = MmkvStore.remove("privacy_confirm_version")

    @Test
    fun syncTasksRunInOrderHereParallelOnesBeforeRunAllReturnsDeferredOnesAfter() {
        // A synchronized list, because parallel tasks append to it from other threads while the
        // test thread may read it.
        val log = Collections.synchronizedList(mutableListOf<String>())
        val threads = Collections.synchronizedMap(mutableMapOf<String, Thread>())
        // The deferred task may finish after runAll has returned, so the test waits on this latch
        // for it.
        val deferredDone = CountDownLatch(1)
        App.StartupTasks().apply {
            addSyncTask { log += "sync1"; threads["sync1"] = Thread.currentThread() }
            addParallelTask { Thread.sleep(300); log += "parallel1"; threads["parallel1"] = Thread.currentThread() }
            addDeferredTask { log += "deferred"; deferredDone.countDown() }
            addSyncTask { log += "sync2" }
            addParallelTask { log += "parallel2" }
            runAll()
        }
        // A synchronizedList must be locked by hand while it is copied, so the snapshot is taken
        // under its own monitor.
        val whenRunAllReturned = synchronized(log) { log.toList() }
        // Only the sync entries are compared in order, because parallel entries may fall between
        // them in any order.
        assertEquals(listOf("sync1", "sync2"), whenRunAllReturned.filter { it.startsWith("sync") })
        assertTrue(whenRunAllReturned.containsAll(listOf("parallel1", "parallel2")))
        assertEquals(Thread.currentThread(), threads["sync1"])
        assertNotEquals(Thread.currentThread(), threads["parallel1"])
        // The 5-second bound makes a deferred task that never runs fail the test instead of
        // hanging it.
        assertTrue(deferredDone.await(5, TimeUnit.SECONDS))
        // The deferred entry must be the last one logged, after both sync and both parallel
        // entries.
        assertEquals("deferred", synchronized(log) { log.last() })
    }

    @Test
    fun sdkSetupIsQueuedOnlyAfterThePrivacyConsent() {
        fun queued(): List<String> {
            val tasks = App.StartupTasks().apply { requestPermissionsAndInit() }
            return listOf("tasks", "deferredTasks").flatMap { name ->
                val field = App.StartupTasks::class.java.getDeclaredField(name).apply { isAccessible = true }
                (field.get(tasks) as List<*>).map { task -> ((task as? Pair<*, *>)?.first ?: task)!!.javaClass.simpleName }
            }
        }
        // The key is cleared here as well, so the no-consent case does not rely on the state
        // another test left behind.
        MmkvStore.remove("privacy_confirm_version")
        assertEquals(emptyList<String>(), queued())

        AppPrivacyActivity.markPrivacyConfirmed()
        assertEquals(
            listOf("UnicornStartTask", "AdSdkInitTask", "GdtInitTask", "PushInitTask", "CrashReportInitTask", "X5InitTask"),
            queued()
        )
    }
}
