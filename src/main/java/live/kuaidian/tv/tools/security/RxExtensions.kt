/*
 * Helpers that run RxJava sources on the calling thread or subscribe without handling results.
 * blockingGet and block both wait through BlockingValueObserver; only blockingGet returns the
 * value.
 */
package live.kuaidian.tv.tools.security

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Consumer
import live.kuaidian.tv.tools.blocking.BlockingValueObserver

inline fun <T : Any> Single<T>.blockingGet(): T = BlockingValueObserver<T>().also { subscribe(it) }.blockingGet()

fun <T : Any> Single<T>.subscribeQuietly() {
    // Passing an error handler keeps errors from reaching RxJavaPlugins as unhandled.
    subscribe({ ignoreNext(it) }, { ignoreError(it) })
}

fun <T : Any> Flowable<T>.forEachBlocking(onNext: Consumer<in T>) {
    val it = blockingIterable(Flowable.bufferSize()).iterator()
    while (it.hasNext()) try {
        onNext.accept(it.next())
    } catch (e: Throwable) {
        (it as io.reactivex.rxjava3.disposables.Disposable).dispose()
        throw e
    }
}

/**
 * Runs the Single on the calling thread and drops its value; an error is thrown here.
 */
fun <T : Any> Single<T>.block() {
    BlockingValueObserver<T>().also { subscribe(it) }.blockingGet()
}

@Suppress("UNUSED_PARAMETER")
private fun ignoreNext(item: Any?) = Unit

@Suppress("UNUSED_PARAMETER")
private fun ignoreError(e: Throwable?) = Unit
