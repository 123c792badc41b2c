/*
 * Supplies Single transformers for threading and retry. ioToMain runs the upstream on the io
 * scheduler and delivers its result on the Android main thread. withRetry wraps a Single so that
 * failures from an IO-type HttpException are retried through RetryFunction before they reach the
 * subscriber.
 */
package li.etc.skyhttpclient.d;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.core.SingleTransformer;
import io.reactivex.rxjava3.internal.fuseable.FuseToFlowable;
import io.reactivex.rxjava3.internal.operators.single.SingleToFlowable;
import io.reactivex.rxjava3.internal.operators.flowable.FlowableRetryWhen;
import io.reactivex.rxjava3.internal.operators.flowable.FlowableSingleSingle;

import li.etc.skyhttpclient.b.RetryFunction;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public final class RxSchedulers {
    private static SingleSource applySchedulers(Single single) {
        return single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> SingleTransformer<T, T> ioToMain() {
        return RxSchedulers::applySchedulers;
    }

    // Converts the single to a flowable, retries it on IO errors and converts it back to a single.
    private static SingleSource retryOnIoError(final int max, Single single) {
        RetryFunction retryFunction = new RetryFunction(max);
        // Retrying goes through a Flowable because the retryWhen operator used here works on
        // Flowables. A Single that can fuse provides its own Flowable form; any other is wrapped.
        Flowable flowable = single instanceof FuseToFlowable ? ((FuseToFlowable) single).fuseToFlowable()
                : RxJavaPlugins.onAssembly(new SingleToFlowable(single));
        Flowable retried = RxJavaPlugins.onAssembly(new FlowableRetryWhen(flowable, retryFunction));
        return RxJavaPlugins.onAssembly(new FlowableSingleSingle(retried, null));
    }

    public static <T> SingleTransformer<T, T> withRetry() {
        // Three retries give delays of 500, 1000 and 1500 ms before a fourth IO failure reaches
        // the subscriber.
        return single -> retryOnIoError(3, single);
    }
}
