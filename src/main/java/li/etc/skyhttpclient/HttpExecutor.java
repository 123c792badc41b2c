/*
 * Wraps one shared OkHttpClient so each HTTP request runs as an RxJava Single that succeeds with
 * the response or fails with an HttpException. init must run first: it builds the process-wide
 * instance once, and execute throws before that. ExecuteOnSubscribe does the work at subscription
 * time, reads the debug flag through isDebug, and is reused by HttpService with that class's own
 * client. On a socket timeout, evictConnections empties the client's connection pool.
 */
package li.etc.skyhttpclient;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import java.io.IOException;
import java.net.SocketTimeoutException;

import li.etc.skyhttpclient.exception.HttpException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 接口/字符串请求执行器
 */
public class HttpExecutor {

    /**
     * Set once by init under double-checked locking; volatile so other threads see a fully built
     * executor.
     */
    private static volatile HttpExecutor instance;
    private final OkHttpClient client;
    private final boolean debug;

    /**
     * Only the first call takes effect, and later calls with a different config are ignored. A
     * null config.client is replaced, on the passed config itself, with a default OkHttpClient.
     */
    public static void init(Config config) {
        if (instance == null) {
            synchronized (HttpExecutor.class) {
                if (instance == null) {
                    if (null == config.client) {
                        config.client = new OkHttpClient();
                    }
                    instance = new HttpExecutor(config.client, config.debug);
                }
            }
        }
    }

    private HttpExecutor(OkHttpClient client, boolean isDebug) {
        this.client = client;
        this.debug = isDebug;
    }


    public static boolean isDebug() {
        // False before init (HttpService's requests and their retries run without it).
        return instance != null && instance.debug;
    }

    public static void clearConnectionPool() {
        if (instance == null || instance.client == null) return;
        evictConnections(instance.client);
    }

    /**
     * Drops every pooled connection so later calls open new ones. Any exception from the pool is
     * swallowed, and a null client does nothing.
     */
    static void evictConnections(OkHttpClient client) {
        if (null != client) {
            try {
                client.connectionPool().evictAll();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * No network work happens here; the request is sent each time the returned Single is
     * subscribed.
     */
    public static Single<Response> execute(Request request) {
        if (instance == null) {
            throw new NullPointerException("SkyHttp need initialize!");
        }
        return Single.create(new ExecuteOnSubscribe(instance.client, request));
    }

    protected final static class ExecuteOnSubscribe
            implements SingleOnSubscribe<Response> {
        private final OkHttpClient client;
        private final Request request;

        ExecuteOnSubscribe(OkHttpClient client, Request request) {
            this.client = client;
            this.request = request;
        }

        @Override
        public final void subscribe(SingleEmitter<Response> observer) {

            // HttpService.execute runs here too, in an app that may never have called init.
            if (isDebug()) {
                (new StringBuilder()).append("Execute-").append(request.toString());
            }
            Response rsp = null;
            try {
                Call call = client.newCall(request);
                // Disposing the Single cancels the in-flight call, which makes the blocking
                // execute throw an IOException.
                observer.setCancellable(() -> {
                    if (!call.isCanceled()) call.cancel();
                });
                rsp = call.execute();
            } catch (IOException e) {
                if (e instanceof SocketTimeoutException) {
                    evictConnections(client);
                }
                // Returning here keeps the error from reaching RxJava's global error handler once
                // the subscriber has disposed.
                if (observer.isDisposed()) {
                    if (isDebug()) {
                        new StringBuilder().append("Execute isDisposed on IOException-").append(request.toString());
                    }
                    return;
                }
                observer.onError(HttpException.createIOException(e));
                return;
            }
            try {
                if (observer.isDisposed()) {
                    if (isDebug()) {
                        new StringBuilder().append("Execute isDisposed on Completed-").append(request.toString());
                    }
                    return;
                }
                // Any non-2xx status becomes an HttpException carrying code and message, so a 404,
                // for example, fails instead of succeeding.
                if (!rsp.isSuccessful())
                    observer.onError(HttpException
                            .createHttpException(rsp.code(), rsp.message()));
                else
                    observer.onSuccess(rsp);
            } finally {
                // Runs after onSuccess or onError returns, so the response given to the subscriber
                // is closed from then on.
                if (null != rsp)
                    try {
                        rsp.close();
                    } catch (Exception ignored) {
                    }
            }
        }
    }


    /**
     * Settings read once by init; client may be left null to get a default client.
     */
    public final static class Config {
        public OkHttpClient client;
        boolean debug;
    }
}
