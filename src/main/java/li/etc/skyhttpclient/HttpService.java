/*
 * Offers static helpers that run HTTP work as RxJava streams on a lazily built OkHttpClient with
 * 30-minute connect, read and write timeouts, kept separate from HttpExecutor's client. execute
 * hands requests to HttpExecutor's subscribe logic, so its failures arrive as HttpExceptions.
 * download streams a response body into a temporary file, reports percent progress, and then
 * copies the file over the target. applySchedulers moves subscription to the IO scheduler and
 * delivery to the Android main thread.
 */
package li.etc.skyhttpclient;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.core.FlowableTransformer;
import io.reactivex.rxjava3.core.Single;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.channels.FileChannel;
import java.util.concurrent.TimeUnit;

import li.etc.skyhttpclient.c.HttpRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import org.reactivestreams.Publisher;

/**
 * 基于 OKHttp 实现的网络访问服务,用于实现各种基本的网络访问需求
 */
public class HttpService {

    /**
     * Built on first use by ensureInitialized under double-checked locking.
     */
    private static volatile HttpService instance;
    private final OkHttpClient client;

    /**
     * 初始化HttpService服务
     */
    private static void ensureInitialized() {
        // A fresh ClientConfig has a null client, so this path always builds the 30-minute-timeout
        // client.
        if (instance == null) {
            synchronized (HttpService.class) {
                if (instance == null) {
                    ClientConfig config = new ClientConfig();
                    if (null == config.client) {
                        config.client = new OkHttpClient.Builder()
                                .connectTimeout(30, TimeUnit.MINUTES)
                                .readTimeout(30, TimeUnit.MINUTES)
                                .writeTimeout(30, TimeUnit.MINUTES)
                                .build();
                    }
                    instance = new HttpService(config.client);
                }
            }
        }
    }

    private HttpService(OkHttpClient client) {
        this.client = client;
    }

    /**
     * 下载文件
     *
     * @param remoteUrl 请求地址
     * @param file      存储的文件
     * @return 可观察者observable
     */
    public static Flowable<Integer> download(String remoteUrl, File file) {
        Request request = HttpRequest.create(remoteUrl).get();
        ensureInitialized();
        // LATEST keeps only the newest progress value when the subscriber lags, so a slow consumer
        // skips intermediate percentages but still sees the last one.
        return Flowable.create(new FileDownloader(instance.client, request, file), BackpressureStrategy.LATEST);
    }

    /**
     * 执行一个web请求, 可根据这个Response对象来创建自己的方法.
     *
     * @param request 请求对象
     * @return 可观察者Single
     */
    public static Single<Response> execute(Request request) {
        ensureInitialized();
        // Shares HttpExecutor's subscription logic, including pool eviction on timeout, but with
        // this class's own client.
        return Single.create(new HttpExecutor.ExecuteOnSubscribe(instance.client, request));
    }

    /**
     * 指定订阅线程, 并在主线程接收结果
     */
    public static <T> FlowableTransformer<T, T> applySchedulers() {
        return HttpService::schedule;
    }

    /**
     * Raw types let one method serve as the transformer for any element type.
     */
    private static Publisher schedule(Flowable observable) {
        return observable.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    static final class FileDownloader implements FlowableOnSubscribe<Integer> {

        private final OkHttpClient client;
        private final Request request;
        private final File target;
        /**
         * Bytes land here first; the target receives a full copy only after the download succeeds.
         */
        private final File tempFile;

        FileDownloader(OkHttpClient client, Request request, File target) {
            this.client = client;
            this.request = request;
            this.target = target;
            this.tempFile = new File(target.getAbsolutePath() + ".temp");
        }

        @Override
        public final void subscribe(FlowableEmitter<Integer> e) {
            Response rsp = null;
            byte[] buff;
            InputStream in = null;
            int len;
            BufferedOutputStream out = null;
            int lastProgress = 0;
            try {
                // Both files are removed up front, so an old target is gone even if the download
                // then fails.
                if (target.exists()) target.delete();
                if (tempFile.exists()) tempFile.delete();
                Call call = client.newCall(request);
                e.setCancellable(() -> {
                    if (!call.isCanceled()) {
                        call.cancel();
                    }
                });
                rsp = call.execute();
                if (rsp.isSuccessful()) {
                    ResponseBody responseBody = rsp.body();
                    // A successful status with no body goes through onError like any other
                    // failure.
                    if (responseBody == null) throw new NullPointerException("response body null");
                    final long length = responseBody.contentLength();
                    in = rsp.body().byteStream();
                    buff = new byte[8192];
                    out = new BufferedOutputStream(new FileOutputStream(tempFile));
                    long sum = 0L;
                    int progress;
                    // 0 is always emitted first, before any bytes are read.
                    e.onNext(0);
                    while ((len = in.read(buff)) != -1) {
                        out.write(buff, 0, len);
                        sum += len;
                        // Integer percent of the Content-Length. For example, a length of 20000
                        // after one 8192-byte read gives 819200 / 20000 = 40. A value is emitted
                        // only when it rises above the last one sent.
                        progress = (int) (100 * sum / length);
                        if (progress - lastProgress > 0) {
                            lastProgress = progress;
                            //回调进度
                            e.onNext(lastProgress);
                        }
                    }
                    out.flush();
                } else {
                    // Non-2xx statuses go to the outer catch, which deletes the temp file and
                    // emits the error.
                    throw new IOException("response is not Successful");
                }
                // Streams and response are closed before the copy so the temp file is fully
                // written and released. The finally below closes them again, which closeQuietly
                // and the ignored catch tolerate.
                Util.closeQuietly(in);
                Util.closeQuietly(out);
                if (null != rsp)
                    try {
                        rsp.close();
                    } catch (Exception ignored) {
                    }
                // A cancelled download stops here, and the temp file is left in place.
                if (e.isCancelled()) return;
                boolean completed = false;
                // Copy errors are handled here rather than in the outer catch, so onError is
                // emitted at most once. The temp file is deleted whether or not the copy worked.
                try {
                    FileChannel input = null, output = null;
                    try {
                        input = new FileInputStream(tempFile).getChannel();
                        output = new FileOutputStream(target).getChannel();
                        output.transferFrom(input, 0, input.size());
                    } finally {
                        Util.closeQuietly(input);
                        Util.closeQuietly(output);
                    }
                    completed = true;
                } catch (Exception copyError) {
                    if (e.isCancelled()) return;
                    e.onError(copyError);
                } finally {
                    tempFile.delete();
                }
                if (completed) {
                    // Makes sure the subscriber sees 100 just before onComplete, even when the
                    // last emitted value was lower.
                    if (lastProgress != 100) e.onNext(100);
                    e.onComplete();
                }
            } catch (Exception error) {
                // A socket timeout also empties this client's connection pool, as in HttpExecutor.
                if (error instanceof SocketTimeoutException) {
                    HttpExecutor.evictConnections(client);
                }
                if (tempFile.exists()) tempFile.delete();
                // Once cancelled, errors are dropped instead of being sent to a subscriber that is
                // gone.
                if (e.isCancelled()) return;
                e.onError(error);
            } finally {
                Util.closeQuietly(in);
                Util.closeQuietly(out);
                if (null != rsp)
                    try {
                        rsp.close();
                    } catch (Exception ignored) {
                    }
            }
        }
    }

    /**
     * Holds the client that ensureInitialized would use; nothing here sets it, so it starts null.
     */
    public final static class ClientConfig {
        OkHttpClient client;
    }
}
