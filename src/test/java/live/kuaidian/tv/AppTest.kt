package live.kuaidian.tv

import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import live.kuaidian.tv.connectivity.MmkvStore
import live.kuaidian.tv.ui.splash.AppPrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun syncTasksRunInOrderHereParallelOnesBeforeRunAllReturnsDeferredOnesAfter() {
        val log = Collections.synchronizedList(mutableListOf<String>())
        val caller = Thread.currentThread()
        val deferredDone = CountDownLatch(1)
        App.StartupTasks().apply {
            addSyncTask { log += "sync1"; assertEquals(caller, Thread.currentThread()) }
            addParallelTask { Thread.sleep(300); log += "parallel1"; assertNotEquals(caller, Thread.currentThread()) }
            addDeferredTask { log += "deferred"; deferredDone.countDown() }
            addSyncTask { log += "sync2" }
            addParallelTask { log += "parallel2" }
            runAll()
        }
        assertEquals(listOf("sync1", "sync2"), log.filter { it.startsWith("sync") })
        assertTrue(log.containsAll(listOf("parallel1", "parallel2")))
        assertTrue(deferredDone.await(5, TimeUnit.SECONDS))
        assertEquals("deferred", log.last())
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
        MmkvStore.remove("privacy_confirm_version")
        assertEquals(emptyList<String>(), queued())

        AppPrivacyActivity.markPrivacyConfirmed()
        assertEquals(
            listOf("UnicornStartTask", "AdSdkInitTask", "GdtInitTask", "PushInitTask", "CrashReportInitTask", "X5InitTask"),
            queued()
        )
    }
}
