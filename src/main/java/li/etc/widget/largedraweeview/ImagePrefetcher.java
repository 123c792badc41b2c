/*
 * A process-wide singleton that loads an image ahead of display into a local file or URI and
 * reports start, progress and result to a PrefetchListener. prefetchWithKey picks a loader by the
 * request's source URI type. Each loader calls onStart, subscribes a FileSubscriber or
 * UriSubscriber on the UI-thread executor, and returns a key with its DataSource. That key, with
 * any caller key appended, indexes pendingRequests: a new prefetch closes an earlier source under
 * the same key, cancel closes one on demand, and a subscriber drops the entry once its source
 * finishes or fails.
 */
package li.etc.widget.largedraweeview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.CacheKeyUtil;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imagepipeline.core.DefaultExecutorSupplier;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class ImagePrefetcher {

    /**
     * Keyed by cache-key string, plus the caller's request key when one is given; a map entry is
     * removed by cancelPending or when its data source finishes.
     */
    private final ConcurrentHashMap<String, DataSource<?>> pendingRequests;
    /**
     * Thread pools sized to the number of available processors, created once along with the
     * singleton.
     */
    private final DefaultExecutorSupplier decodeExecutor;
    /**
     * Optional override; if it is still null, the first network fetch fills it from
     * ImageCacheUtils.getTempDirectory and keeps that value.
     */
    private File tempFileDirectory;

    /**
     * volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile ImagePrefetcher instance;

    public static ImagePrefetcher getInstance() {
        if (instance == null) {
            synchronized (ImagePrefetcher.class) {
                if (instance == null) {
                    instance = new ImagePrefetcher();
                }
            }
        }
        return instance;
    }

    private ImagePrefetcher() {
        this.pendingRequests = new ConcurrentHashMap<>();
        decodeExecutor = new DefaultExecutorSupplier(Runtime.getRuntime().availableProcessors());
    }

    public void setTempFileDirectory(File directory) {
        this.tempFileDirectory = directory;
    }

    /**
     * Rebuilds the key the way fetchRequest does: the request's cache key plus the caller key when
     * it is non-empty. The same requestKey given to prefetchWithKey must therefore be passed here.
     */
    public final void cancel(ImageRequest request, String requestKey) {
        String imageCacheKey = CacheKeyUtil.getFirstResourceId(ImageCacheUtils.getCacheKey(request));
        if (!TextUtils.isEmpty(requestKey)) {
            imageCacheKey += requestKey;
        }
        cancelPending(imageCacheKey);
    }

    /**
     * Removing before closing means the finish subscriber's two-argument remove then finds
     * nothing; an unknown key is a no-op.
     */
    private void cancelPending(String requestKey) {
        DataSource<?> dataSource = pendingRequests.remove(requestKey);
        if (dataSource != null) {
            dataSource.close();
        }
    }

    private void registerPending(String key, DataSource<?> dataSource) {
        pendingRequests.put(key, dataSource);
        removeWhenFinished(key, dataSource);
    }

    /**
     * The two-argument remove drops the entry only if it still maps to this source. If a newer
     * prefetch has replaced it under the same key, the old source finishing or failing leaves the
     * new entry in place. Intermediate results keep the entry.
     */
    private <T> void removeWhenFinished(final String key, final DataSource<T> dataSource) {
        dataSource.subscribe(new BaseDataSubscriber<T>() {
            @Override
            protected void onNewResultImpl(DataSource<T> source) {
                if (source.isFinished()) {
                    pendingRequests.remove(key, dataSource);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<T> source) {
                pendingRequests.remove(key, dataSource);
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * With no caller key, repeat prefetches of the same image share one slot, and each new call
     * closes the previous one.
     */
    public final void prefetch(Context context, ImageRequest request, PrefetchListener prefetchListener) {
        prefetchWithKey(context, request, null, prefetchListener);
    }

    public final void prefetchWithKey(Context context, ImageRequest request, String requestKey, PrefetchListener prefetchListener) {
        Pair<String, DataSource<?>> fileResult;
        // Choose the loader by the request's source URI type
        switch (request.getSourceUriType()) {
            case 0:
                fileResult = fetchRequest(context, request, prefetchListener);
                break;
            case 1:
            case 2:
            case 3:
                fileResult = fetchFileUri(request.getSourceUri(), prefetchListener);
                break;
            case 4:
            case 8:
                fileResult = fetchContentUri(context, request.getSourceUri(), prefetchListener);
                break;
            case 5:
                fileResult = fetchUriWithContext(context, request.getSourceUri(), prefetchListener);
                break;
            case 6:
                fileResult = fetchUri(request.getSourceUri(), prefetchListener);
                break;
            // Any other type fails at once: the listener gets onFailure with no onStart, and
            // nothing is added to pendingRequests.
            default:
                Exception e = new IllegalStateException("Unsupported uri scheme : " + request.getSourceUri());
                prefetchListener.onFailure();
                return;
        }

        String key;
        // A null or empty caller key leaves the loader key as it is; otherwise the two are joined,
        // so "k" and "2" give "k2".
        if (TextUtils.isEmpty(requestKey)) {
            key = fileResult.first;
        } else {
            key = fileResult.first + requestKey;
        }

        DataSource<?> dataSource = fileResult.second;

        // Replace any request still pending under the same key
        cancelPending(key);
        // The new source has already started and subscribed its listener before any older source
        // under this key is closed.
        registerPending(key, dataSource);
    }

    /**
     * Keyed by the URI string; FileSubscriber reports the loaded file as a file URI.
     */
    private Pair<String, DataSource<?>> fetchFileUri(Uri uri, PrefetchListener listener) {
        listener.onStart();
        File file = new File(uri.getPath());
        String key = CacheKeyUtil.getFirstResourceId(new SimpleCacheKey(uri.toString()));

        // Local files are read on the local-storage executor; only downloads in fetchRequest use
        // the decode executor.
        DataSource<Pair<File, ImageFormat>> dataSource = ImageCacheUtils.loadFile(file, decodeExecutor.forLocalStorageRead());
        dataSource.subscribe(new FileSubscriber(listener), UiThreadImmediateExecutorService.getInstance());
        return Pair.create(key, dataSource);
    }

    /**
     * Follows the same pattern as fetchFileUri, but resolves the content URI through the context
     * and reports a URI.
     */
    private Pair<String, DataSource<?>> fetchContentUri(Context context, Uri uri, PrefetchListener listener) {
        listener.onStart();
        String key = CacheKeyUtil.getFirstResourceId(new SimpleCacheKey(uri.toString()));

        DataSource<Pair<Uri, ImageFormat>> dataSource = ImageCacheUtils.loadContentUri(context, uri, decodeExecutor.forLocalStorageRead());
        dataSource.subscribe(new UriSubscriber(listener), UiThreadImmediateExecutorService.getInstance());
        return Pair.create(key, dataSource);
    }

    /**
     * The only loader that is given neither a context nor an executor.
     */
    private static Pair<String, DataSource<?>> fetchUri(Uri uri, PrefetchListener listener) {
        listener.onStart();
        String key = CacheKeyUtil.getFirstResourceId(new SimpleCacheKey(uri.toString()));

        DataSource<Pair<Uri, ImageFormat>> dataSource = ImageCacheUtils.loadUri(uri);
        dataSource.subscribe(new UriSubscriber(listener), UiThreadImmediateExecutorService.getInstance());
        return Pair.create(key, dataSource);
    }

    private Pair<String, DataSource<?>> fetchUriWithContext(Context context, Uri uri, PrefetchListener listener) {
        listener.onStart();
        String key = CacheKeyUtil.getFirstResourceId(new SimpleCacheKey(uri.toString()));

        DataSource<Pair<Uri, ImageFormat>> dataSource = ImageCacheUtils.loadUriWithContext(context, uri, decodeExecutor.forLocalStorageRead());
        dataSource.subscribe(new UriSubscriber(listener), UiThreadImmediateExecutorService.getInstance());
        return Pair.create(key, dataSource);
    }

    /**
     * Reuses the cached file when ImageCacheUtils finds one and downloads otherwise; both paths
     * yield a file, so one FileSubscriber serves them both.
     */
    private Pair<String, DataSource<?>> fetchRequest(Context context, ImageRequest request, PrefetchListener listener) {
        listener.onStart();

        if (tempFileDirectory == null) {
            tempFileDirectory = ImageCacheUtils.getTempDirectory(context);
        }

        CacheKey cacheKey = ImageCacheUtils.getCacheKey(request);
        String key = CacheKeyUtil.getFirstResourceId(cacheKey);
        File file = ImageCacheUtils.getCachedFile(cacheKey, request);
        DataSource<Pair<File, ImageFormat>> dataSource;
        if (file.exists()) {
            dataSource = ImageCacheUtils.loadCachedFile(file, key, tempFileDirectory, decodeExecutor.forLocalStorageRead());
        } else {
            dataSource = ImageCacheUtils.download(request, key, tempFileDirectory, decodeExecutor.forDecode());
        }

        dataSource.subscribe(new FileSubscriber(listener), UiThreadImmediateExecutorService.getInstance());
        return Pair.create(key, dataSource);
    }

    /**
     * True only for a non-null URI that UriUtil recognizes as a local file URI.
     */
    public static boolean isValidUri(Uri uri) {
        if (uri == null)
            return false;
        else
            return UriUtil.isLocalFileUri(uri);
    }

    /**
     * Turns the resulting file into a file URI for the listener.
     */
    static final class FileSubscriber extends BaseSubscriber<File> {

        FileSubscriber(PrefetchListener listener) {
            super(listener);
        }

        @Override
        protected final void onNewResultImpl(DataSource<Pair<File, ImageFormat>> dataSource) {
            // Only a finished, non-null result reaches onSuccess; a finished null result triggers
            // neither success nor failure.
            if (dataSource.isFinished() && dataSource.getResult() != null) {
                Pair<File, ImageFormat> pair = dataSource.getResult();

                listener.onSuccess(Uri.fromFile(pair.first), pair.second);
            }
        }

    }


    /**
     * Passes the loader's URI through unchanged.
     */
    static final class UriSubscriber extends BaseSubscriber<Uri> {

        UriSubscriber(PrefetchListener listener) {
            super(listener);
        }

        @Override
        protected final void onNewResultImpl(DataSource<Pair<Uri, ImageFormat>> dataSource) {
            if (dataSource.isFinished() && dataSource.getResult() != null) {
                Pair<Uri, ImageFormat> pair = dataSource.getResult();

                listener.onSuccess(pair.first, pair.second);
            }
        }

    }

    /**
     * Shared progress and failure handling. progress starts at 0, so an update of 0 percent is
     * never forwarded.
     */
    abstract static class BaseSubscriber<T> extends BaseDataSubscriber<Pair<T, ImageFormat>> {

        final PrefetchListener listener;
        int progress;

        BaseSubscriber(PrefetchListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onProgressUpdate(DataSource<Pair<T, ImageFormat>> dataSource) {
            // Fractions are truncated to whole percents, so 0.451 and 0.459 both become 45 and
            // only the first is reported.
            int progress = (int) (dataSource.getProgress() * 100);
            if (this.progress != progress) {
                this.progress = progress;
                listener.onProgress(progress);
            }
        }

        @Override
        protected final void onFailureImpl(DataSource<Pair<T, ImageFormat>> dataSource) {
            // The cause goes only to the stack trace; the listener's onFailure takes no arguments.
            if (dataSource.getFailureCause() != null)
                dataSource.getFailureCause().printStackTrace();

            listener.onFailure();
        }

    }
}
