/*
 * Lets a thread wait for a Completable, Maybe or Single result. Any terminal callback releases the
 * single latch count. blockingGet then rethrows a stored error or returns the stored value.
 * Interrupting the wait disposes the upstream, and a cancel made before onSubscribe is applied
 * once the Disposable arrives.
 */
package live.kuaidian.tv.tools.blocking

import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.MaybeObserver
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.util.BlockingHelper
import java.util.concurrent.CountDownLatch

class BlockingValueObserver<T : Any> : CountDownLatch(1), CompletableObserver, MaybeObserver<T>, SingleObserver<T> {

    var value: T? = null
    var error: Throwable? = null

    var upstream: Disposable? = null

    /**
     * Volatile so a cancel made by the waiting thread is seen by onSubscribe on the emitting
     * thread.
     */
    @Volatile
    var cancelled: Boolean = false

    private fun cancel() {
        cancelled = true
        upstream?.dispose()
    }

    override fun onSubscribe(d: Disposable) {
        this.upstream = d
        if (cancelled) {
            d.dispose()
        }
    }

    override fun onSuccess(value: T) {
        this.value = value
        countDown()
    }

    override fun onError(e: Throwable) {
        this.error = e
        countDown()
    }

    override fun onComplete() {
        countDown()
    }

    @Throws(Throwable::class)
    fun blockingGet(): T {
        // A count of zero means a terminal callback already fired, so both the non-blocking check
        // and the wait are skipped.
        if (count != 0L) {
            try {
                BlockingHelper.verifyNonBlocking()
                await()
            } catch (ex: InterruptedException) {
                cancel()
                throw ex
            }
        }

        error?.let {
            throw it
        }
        value?.let {
            return it
        }
        // Reached after onComplete with no value; the throwable is stored in error, so a later
        // call throws the same one.
        val it = Throwable("value == null")
        error = it
        throw it
    }

    @Throws(Throwable::class)
    fun blockingGet(defaultValue: T): T {
        if (count != 0L) {
            try {
                BlockingHelper.verifyNonBlocking()
                await()
            } catch (ex: InterruptedException) {
                cancel()
                throw ex
            }
        }

        error?.let {
            throw it
        }
        return value ?: defaultValue
    }
}
