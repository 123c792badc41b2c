package li.etc.widget.largedraweeview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton that prefetches images into local files and keeps at most one pending data source per
 * key, cancelling the older one when a key is reused.
 */
public class ImagePrefetcher {

    /**
     * Keyed by cache-key string, plus the caller's request key when one is given; a map entry is
     * removed only by cancelPending.
     */
    private final ConcurrentHashMap<String, com.facebook.c.c<?>> pendingRequests;
    private final com.facebook.imagepipeline.d.b decodeExecutor;
    /**
     * Not volatile and set lazily in fetchRequest; an explicit setTempFileDirectory call keeps the
     * lazy default from applying.
     */
    private File tempFileDirectory;

    private static volatile ImagePrefetcher instance;

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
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
        // Sized to the device's processor count.
        decodeExecutor = new com.facebook.imagepipeline.d.b(Runtime.getRuntime().availableProcessors());
    }

    public void setTempFileDirectory(File directory) {
        this.tempFileDirectory = directory;
    }

    /**
     * Must build the key exactly as prefetchWithKey does, the cache-key string plus any non-empty
     * requestKey, or the pending entry is not found.
     */
    public final void cancel(ImageRequest request, String requestKey) {
        String imageCacheKey = com.facebook.cache.common.b.b(ImageCacheUtils.getCacheKey(request));
        if (!TextUtils.isEmpty(requestKey)) {
            imageCacheKey += requestKey;
        }
        cancelPending(imageCacheKey);
    }

    /**
     * Removing before closing means a second cancel on the same key does nothing.
     */
    private void cancelPending(String requestKey) {
        com.facebook.c.c<?> dataSource = pendingRequests.remove(requestKey);
        if (dataSource != null) {
            dataSource.h();
        }
    }

    private void registerPending(String key, com.facebook.c.c<?> dataSource) {
        pendingRequests.put(key, dataSource);
    }

    public final void prefetch(Context context, ImageRequest request, PrefetchListener prefetchListener) {
        prefetchWithKey(context, request, null, prefetchListener);
    }

    /**
     * Listener onStart fires inside each fetch method before any key is registered. A null or
     * empty requestKey leaves the key as the cache-key string alone.
     */
    public final void prefetchWithKey(Context context, ImageRequest request, String requestKey, PrefetchListener prefetchListener) {
        Pair<String, com.facebook.c.c<?>> fileResult;
        // Choose the loader by the request's source URI type
        switch (request.c) {
            case 0:
                fileResult = fetchRequest(context, request, prefetchListener);
                break;
            case 1:
            case 2:
            case 3:
                fileResult = fetchFileUri(request.b, prefetchListener);
                break;
            case 4:
            case 8:
                fileResult = fetchContentUri(context, request.b, prefetchListener);
                break;
            case 5:
                fileResult = fetchUriWithContext(context, request.b, prefetchListener);
                break;
            case 6:
                fileResult = fetchUri(request.b, prefetchListener);
                break;
            // An unknown scheme reports failure without calling onStart and registers nothing.
            default:
                Exception e = new IllegalStateException("Unsupported uri scheme : " + request.b);
                prefetchListener.onFailure();
                return;
        }

        String key;
        if (TextUtils.isEmpty(requestKey)) {
            key = fileResult.first;
        } else {
            key = fileResult.first + requestKey;
        }

        com.facebook.c.c<?> dataSource = fileResult.second;

        // Replace any request still pending under the same key
        cancelPending(key);
        registerPending(key, dataSource);
    }

    private Pair<String, com.facebook.c.c<?>> fetchFileUri(Uri uri, PrefetchListener listener) {
        listener.onStart();
        File file = new File(uri.getPath());
        String key = com.facebook.cache.common.b.b(new com.facebook.cache.common.f(uri.toString()));

        // Local files are read on the first executor; only downloads in fetchRequest use the
        // second.
        com.facebook.c.c<Pair<File, com.facebook.e.c>> dataSource = ImageCacheUtils.loadFile(file, decodeExecutor.a);
        dataSource.a(new FileSubscriber(listener), com.facebook.common.b.i.a());
        return Pair.create(key, dataSource);
    }

    private Pair<String, com.facebook.c.c<?>> fetchContentUri(Context context, Uri uri, PrefetchListener listener) {
        listener.onStart();
        String key = com.facebook.cache.common.b.b(new com.facebook.cache.common.f(uri.toString()));

        com.facebook.c.c<Pair<Uri, com.facebook.e.c>> dataSource = ImageCacheUtils.loadContentUri(context, uri, decodeExecutor.a);
        dataSource.a(new UriSubscriber(listener), com.facebook.common.b.i.a());
        return Pair.create(key, dataSource);
    }

    private static Pair<String, com.facebook.c.c<?>> fetchUri(Uri uri, PrefetchListener listener) {
        listener.onStart();
        String key = com.facebook.cache.common.b.b(new com.facebook.cache.common.f(uri.toString()));

        com.facebook.c.c<Pair<Uri, com.facebook.e.c>> dataSource = ImageCacheUtils.loadUri(uri);
        dataSource.a(new UriSubscriber(listener), com.facebook.common.b.i.a());
        return Pair.create(key, dataSource);
    }

    private Pair<String, com.facebook.c.c<?>> fetchUriWithContext(Context context, Uri uri, PrefetchListener listener) {
        listener.onStart();
        String key = com.facebook.cache.common.b.b(new com.facebook.cache.common.f(uri.toString()));

        com.facebook.c.c<Pair<Uri, com.facebook.e.c>> dataSource = ImageCacheUtils.loadUriWithContext(context, uri, decodeExecutor.a);
        dataSource.a(new UriSubscriber(listener), com.facebook.common.b.i.a());
        return Pair.create(key, dataSource);
    }

    private Pair<String, com.facebook.c.c<?>> fetchRequest(Context context, ImageRequest request, PrefetchListener listener) {
        listener.onStart();

        // Resolved on first use because the directory needs a Context, which the private
        // constructor does not have.
        if (tempFileDirectory == null) {
            tempFileDirectory = ImageCacheUtils.getTempDirectory(context);
        }

        com.facebook.cache.common.a_2 cacheKey = ImageCacheUtils.getCacheKey(request);
        String key = com.facebook.cache.common.b.b(cacheKey);
        File file = ImageCacheUtils.getCachedFile(cacheKey, request);
        com.facebook.c.c<Pair<File, com.facebook.e.c>> dataSource;
        // A file already in the disk cache is loaded from there; otherwise the image is
        // downloaded.
        if (file.exists()) {
            dataSource = ImageCacheUtils.loadCachedFile(file, key, tempFileDirectory, decodeExecutor.a);
        } else {
            dataSource = ImageCacheUtils.download(request, key, tempFileDirectory, decodeExecutor.b);
        }

        dataSource.a(new FileSubscriber(listener), com.facebook.common.b.i.a());
        return Pair.create(key, dataSource);
    }

    /**
     * A null uri returns false instead of being passed on.
     */
    public static boolean isValidUri(Uri uri) {
        if (uri == null)
            return false;
        else
            return com.facebook.common.util.d.c(uri);
    }

    static final class FileSubscriber extends BaseSubscriber<File> {

        FileSubscriber(PrefetchListener listener) {
            super(listener);
        }

        @Override
        public final void d(com.facebook.c.c<Pair<File, com.facebook.e.c>> dataSource) {
            // Success is reported only when the result is non-null, so a finished request with no
            // result calls no listener method.
            if (dataSource.b() && dataSource.d() != null) {
                Pair<File, com.facebook.e.c> pair = dataSource.d();

                listener.onSuccess(Uri.fromFile(pair.first), pair.second);
            }
        }

    }


    static final class UriSubscriber extends BaseSubscriber<Uri> {

        UriSubscriber(PrefetchListener listener) {
            super(listener);
        }

        @Override
        public final void d(com.facebook.c.c<Pair<Uri, com.facebook.e.c>> dataSource) {
            if (dataSource.b() && dataSource.d() != null) {
                Pair<Uri, com.facebook.e.c> pair = dataSource.d();

                listener.onSuccess(pair.first, pair.second);
            }
        }

    }

    abstract static class BaseSubscriber<T> extends com.facebook.c.b<Pair<T, com.facebook.e.c>> {

        final PrefetchListener listener;
        int progress;

        BaseSubscriber(PrefetchListener listener) {
            this.listener = listener;
        }

        /**
         * Progress is scaled to 0..100 and truncated, so 0.456 becomes 45; a value is only passed
         * on when it differs from the last one sent.
         */
        @Override
        public final void c(com.facebook.c.c<Pair<T, com.facebook.e.c>> dataSource) {
            int progress = (int) (dataSource.g() * 100);
            if (this.progress != progress) {
                this.progress = progress;
                listener.onProgress(progress);
            }
        }

        /**
         * Every failure reaches onFailure, whether or not a cause is attached.
         */
        @Override
        public final void e(com.facebook.c.c<Pair<T, com.facebook.e.c>> dataSource) {
            if (dataSource.f() != null)
                dataSource.f().printStackTrace();

            listener.onFailure();
        }

    }
}
