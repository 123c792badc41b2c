/*
 * Decides, as a retryWhen handler, whether each failed attempt of a Flowable is retried after a
 * growing delay or passed on as the final error. Only an HttpException of the IO type is retried.
 */
package li.etc.skyhttpclient.b;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.functions.Function;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import li.etc.skyhttpclient.HttpExecutor;
import li.etc.skyhttpclient.exception.HttpException;

import org.reactivestreams.Publisher;

public final class RetryFunction implements Function {
    private final int maxRetries;

    public RetryFunction(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public final Object apply(Object observable) throws Throwable {
        // One counter per apply call, shared by every error that arrives on that handler stream.
        final AtomicInteger retryCount = new AtomicInteger();
        return ((Flowable) observable).flatMap((Function<Throwable, Publisher>) throwable -> retryDelay(retryCount, throwable));
    }

    /**
     * Delays a retry on IO errors until the retry limit is reached.
     */
    private Publisher retryDelay(AtomicInteger retryCount, Throwable throwable) throws Throwable {
        if (throwable instanceof HttpException) {
            if (((HttpException) throwable).type == HttpException.TYPE_EXECUTE_IO_ERROR) {
                final int times = retryCount.getAndIncrement();
                // With maxRetries 3, the errors see times 0, 1 and 2 and wait 500, 1000 and 1500
                // ms. The fourth error sees 3 and ends the stream with that error.
                if (times == maxRetries) return Flowable.error(throwable);
                if (HttpExecutor.isDebug()) new StringBuilder("Retry ").append(retryCount.get()).append(" , HttpException IO ERROR");
                return Flowable.timer(retryCount.get() * 500, TimeUnit.MILLISECONDS);
            }
        }

        // Throw to upper, then dispatch error.
        return Flowable.error(throwable);
    }
}
