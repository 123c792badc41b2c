/*
 * Checks RxSchedulers.withRetry on a Single that fails on every subscription. The computation
 * scheduler is replaced by a TestScheduler, so retry delays pass only when the test advances
 * virtual time. attempts counts each subscription. IO errors wrapped in HttpException are retried,
 * while HTTP status errors and other exceptions reach the subscriber at once.
 */
package li.etc.skyhttpclient.d

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import li.etc.skyhttpclient.HttpExecutor
import li.etc.skyhttpclient.exception.HttpException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import java.io.IOException
import java.util.concurrent.TimeUnit

/** withRetry() runs the single through RetryFunction(3). */
class RxSchedulersTest {

    private val scheduler = TestScheduler()
    private var attempts = 0

    @Before
    fun setUp() {
        HttpExecutor.init(HttpExecutor.Config())
        // Every computation-scheduler lookup now returns the TestScheduler, so delayed
        // resubscriptions wait for advanceTimeBy; RxJavaPlugins.reset in tearDown undoes this for
        // other tests.
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * defer runs its block on every subscription, so attempts counts the first try plus each
     * retry.
     */
    private fun failing(error: Throwable) = Single.defer { attempts++; Single.error<String>(error) }

    @Test
    fun ioErrorIsRetriedThreeTimesWithGrowingDelay() {
        val error = HttpException.createIOException(IOException("reset"))
        val observer = failing(error).compose(RxSchedulers.withRetry()).test()

        assertEquals(1, attempts)
        // Each delay is 500 ms longer than the one before: the second try comes at 500 ms, the
        // third 1000 ms later, and the fourth 1500 ms after that, at 3000 ms in all.
        scheduler.advanceTimeBy(499, TimeUnit.MILLISECONDS)
        assertEquals(1, attempts)
        scheduler.advanceTimeBy(1, TimeUnit.MILLISECONDS)
        assertEquals(2, attempts)
        scheduler.advanceTimeBy(1000, TimeUnit.MILLISECONDS)
        assertEquals(3, attempts)
        observer.assertNotComplete().assertNoErrors()
        scheduler.advanceTimeBy(1500, TimeUnit.MILLISECONDS)
        assertEquals(4, attempts)

        // After the third retry the original error object is passed on, and no further attempt
        // follows however far time runs.
        observer.assertError(error)
        scheduler.advanceTimeBy(10, TimeUnit.SECONDS)
        assertEquals(4, attempts)
    }

    @Test
    fun otherErrorsPassThroughWithoutRetry() {
        val httpError = HttpException.createHttpException(404, "Not Found")
        failing(httpError).compose(RxSchedulers.withRetry()).test().assertError(httpError)
        val plain = IllegalStateException("parse")
        failing(plain).compose(RxSchedulers.withRetry()).test().assertError(plain)

        scheduler.advanceTimeBy(10, TimeUnit.SECONDS)
        // Two subscriptions in all, one for each failing Single, and neither is retried.
        assertEquals(2, attempts)
    }
}
