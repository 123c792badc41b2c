/*
 * Applies a fixed threading pair to a Completable, Single, Observable or Flowable: the upstream
 * subscribes on the io or computation scheduler, and results arrive on the Android main thread.
 * Each signature matches the apply method of RxJava's corresponding transformer interface, so it
 * can be passed to compose as a method reference. The four io variants cover all four types; the
 * computation variants cover all of them except Flowable.
 */
package live.kuaidian.tv.tools.security

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.schedulers.Schedulers
import org.reactivestreams.Publisher

object RxSchedulers {
    /**
     * The io scheduler suits blocking work such as disk or network calls, and its thread pool
     * grows as needed.
     */
    @JvmStatic
    fun subscribeOnIoObserveMain(upstream: Completable): CompletableSource = upstream
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    @JvmStatic
    fun <T : Any> subscribeOnIoObserveMain(upstream: Single<T>): SingleSource<T> = upstream
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    @JvmStatic
    fun <T : Any> subscribeOnIoObserveMain(upstream: Observable<T>): ObservableSource<T> = upstream
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    @JvmStatic
    fun <T : Any> subscribeOnIoObserveMain(upstream: Flowable<T>): Publisher<T> = upstream
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * The computation scheduler uses a fixed pool sized to the CPU count and is meant for
     * CPU-bound work rather than blocking calls.
     */
    @JvmStatic
    fun subscribeOnComputationObserveMain(upstream: Completable): CompletableSource = upstream
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())

    @JvmStatic
    fun <T : Any> subscribeOnComputationObserveMain(upstream: Single<T>): SingleSource<T> = upstream
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())

    @JvmStatic
    fun <T : Any> subscribeOnComputationObserveMain(upstream: Observable<T>): ObservableSource<T> = upstream
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
}
