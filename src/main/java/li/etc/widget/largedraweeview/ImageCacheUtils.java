/*
 * Turns an image request or uri into something readable plus its detected format, and always
 * returns a Fresco DataSource that a background task or pipeline callback completes later. Each
 * loader makes a TaskDataSource. It then either runs its work on the given executor or subscribes
 * to an encoded-image fetch, and it finishes the source with succeed or fail. readFormat sniffs
 * the header bytes and closes its stream. getCacheKey and getCachedFile let a caller check the
 * disk cache first. loadCachedFile or download then write a copy under getTempDirectory's
 * directory, named by targetFile from the key and the format's extension.
 */
package li.etc.widget.largedraweeview;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.AbstractDataSource;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imageformat.ImageFormatChecker;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

/**
 * Data sources that resolve an image to something readable (a local file or a uri) together with
 * its format, read from the image's first bytes. Network images end up as a file in the temp
 * directory, named by the cache key, so the file stays while Fresco's disk cache evicts entries.
 */
final class ImageCacheUtils {
    /**
     * Only static helpers are offered, so no instance is ever created.
     */
    private ImageCacheUtils() {
    }

    static CacheKey getCacheKey(ImageRequest request) {
        // Uses the encoded-image key with a null caller context, so the key can be handed straight
        // to getCachedFile's disk-cache lookup.
        return DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
    }

    static File getTempDirectory(Context context) {
        // The mkdirs result is ignored. If the directory cannot be made, the FileOutputStream in
        // copy throws an IOException later, which fails the data source.
        File directory = new File(context.getCacheDir(), "large_drawee");
        directory.mkdirs();
        return directory;
    }

    /**
     * The file of the request's entry in Fresco's disk cache, or a file that does not exist when
     * the image is not on disk.
     */
    static File getCachedFile(CacheKey cacheKey, ImageRequest request) {
        ImagePipelineFactory factory = ImagePipelineFactory.getInstance();
        // The request's cache choice picks the small or main disk cache, the two places the
        // pipeline may have stored its bytes.
        FileCache fileCache = request.getCacheChoice() == ImageRequest.CacheChoice.SMALL
                ? factory.getSmallImageFileCache() : factory.getMainFileCache();
        BinaryResource resource = fileCache.getResource(cacheKey);
        // Anything other than a FileBinaryResource falls to the second branch, including null for
        // an uncached key, since instanceof is false for null.
        return resource instanceof FileBinaryResource ? ((FileBinaryResource) resource).getFile() : new File("");
    }

    static DataSource<Pair<File, ImageFormat>> loadFile(File file, Executor executor) {
        TaskDataSource<Pair<File, ImageFormat>> dataSource = new TaskDataSource<>();
        executor.execute(() -> {
            try {
                // A missing file makes FileInputStream throw FileNotFoundException, which is an
                // IOException, so the source fails instead of the task ending silently. Only the
                // header is read, and the same File is handed back.
                dataSource.succeed(Pair.create(file, readFormat(new FileInputStream(file))));
            } catch (IOException e) {
                dataSource.fail(e);
            }
        });
        return dataSource;
    }

    /**
     * content:// and android.resource:// uris, both opened by the content resolver.
     */
    static DataSource<Pair<Uri, ImageFormat>> loadContentUri(Context context, Uri uri, Executor executor) {
        TaskDataSource<Pair<Uri, ImageFormat>> dataSource = new TaskDataSource<>();
        executor.execute(() -> {
            try {
                InputStream stream = context.getContentResolver().openInputStream(uri);
                // openInputStream can return null. That case is turned into an IOException so it
                // fails the source like any other open error.
                if (stream == null) {
                    throw new IOException("Cannot open " + uri);
                }
                // The result carries the uri rather than the stream, so whoever decodes the image
                // opens it again.
                dataSource.succeed(Pair.create(uri, readFormat(stream)));
            } catch (IOException e) {
                dataSource.fail(e);
            }
        });
        return dataSource;
    }

    /**
     * asset:///path uris, read from the app's assets.
     */
    static DataSource<Pair<Uri, ImageFormat>> loadUriWithContext(Context context, Uri uri, Executor executor) {
        TaskDataSource<Pair<Uri, ImageFormat>> dataSource = new TaskDataSource<>();
        executor.execute(() -> {
            try {
                dataSource.succeed(Pair.create(uri, readFormat(context.getAssets().open(uri.getPath().substring(1)))));
            } catch (IOException e) {
                dataSource.fail(e);
            }
        });
        return dataSource;
    }

    /**
     * res:///id uris. With no context at hand, the bytes are read through the image pipeline,
     * which holds the app's resources.
     */
    static DataSource<Pair<Uri, ImageFormat>> loadUri(Uri uri) {
        TaskDataSource<Pair<Uri, ImageFormat>> dataSource = new TaskDataSource<>();
        // Keeping upstream lets close() on the returned source cancel this fetch as well.
        DataSource<CloseableReference<PooledByteBuffer>> upstream =
                Fresco.getImagePipeline().fetchEncodedImage(ImageRequest.fromUri(uri), null);
        dataSource.upstream = upstream;
        // With CallerThreadExecutor the callbacks run on whichever thread delivers the result, so
        // the header is read there.
        upstream.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> source) {
                // Intermediate results are skipped, and only the final one is inspected.
                if (!source.isFinished()) {
                    return;
                }
                CloseableReference<PooledByteBuffer> reference = source.getResult();
                try {
                    if (reference == null) {
                        throw new IOException("No data for " + uri);
                    }
                    dataSource.succeed(Pair.create(uri, readFormat(new PooledByteBufferInputStream(reference.get()))));
                } catch (IOException e) {
                    dataSource.fail(e);
                } finally {
                    // closeSafely accepts null, so the pooled buffer is released on every path,
                    // including the failure ones.
                    CloseableReference.closeSafely(reference);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> source) {
                // The pipeline's failure cause is passed on unchanged.
                dataSource.fail(source.getFailureCause());
            }
        }, CallerThreadExecutor.getInstance());
        return dataSource;
    }

    /**
     * Copies a file from Fresco's disk cache into the directory; a copy already there with the
     * same length is reused.
     */
    static DataSource<Pair<File, ImageFormat>> loadCachedFile(File file, String key, File directory, Executor executor) {
        TaskDataSource<Pair<File, ImageFormat>> dataSource = new TaskDataSource<>();
        executor.execute(() -> {
            try {
                // The format is read first because the target's file name depends on its
                // extension.
                ImageFormat format = readFormat(new FileInputStream(file));
                File target = targetFile(directory, key, format);
                // Length is the only check. For example, a 40000-byte cached entry with a
                // 40000-byte copy already present skips the copy, while a missing or differently
                // sized target is rewritten.
                if (!target.exists() || target.length() != file.length()) {
                    // A second stream is opened because readFormat closed the first one.
                    copy(new FileInputStream(file), target);
                }
                dataSource.succeed(Pair.create(target, format));
            } catch (IOException e) {
                dataSource.fail(e);
            }
        });
        return dataSource;
    }

    /**
     * Downloads through the image pipeline (which also fills the disk cache) and writes the bytes
     * into the directory. Download progress is passed on; closing the returned source cancels the
     * download.
     */
    static DataSource<Pair<File, ImageFormat>> download(ImageRequest request, String key, File directory, Executor executor) {
        TaskDataSource<Pair<File, ImageFormat>> dataSource = new TaskDataSource<>();
        // Nothing here looks for an existing copy, so every finished fetch rewrites the target.
        DataSource<CloseableReference<PooledByteBuffer>> upstream = Fresco.getImagePipeline().fetchEncodedImage(request, null);
        dataSource.upstream = upstream;
        // The subscriber runs on the executor, so the disk write happens off the thread that
        // called download.
        upstream.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> source) {
                if (!source.isFinished()) {
                    return;
                }
                CloseableReference<PooledByteBuffer> reference = source.getResult();
                try {
                    if (reference == null) {
                        throw new IOException("No data for " + request.getSourceUri());
                    }
                    // The buffer is read through two fresh streams: one for the header and one for
                    // the full copy, because readFormat closes the stream it gets.
                    ImageFormat format = readFormat(new PooledByteBufferInputStream(reference.get()));
                    File target = targetFile(directory, key, format);
                    copy(new PooledByteBufferInputStream(reference.get()), target);
                    dataSource.succeed(Pair.create(target, format));
                } catch (IOException e) {
                    dataSource.fail(e);
                } finally {
                    CloseableReference.closeSafely(reference);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> source) {
                dataSource.fail(source.getFailureCause());
            }

            @Override
            public void onProgressUpdate(DataSource<CloseableReference<PooledByteBuffer>> source) {
                // Progress is forwarded unchanged, in the pipeline's 0 to 1 range.
                dataSource.progress(source.getProgress());
            }
        }, executor);
        return dataSource;
    }

    private static ImageFormat readFormat(InputStream stream) throws IOException {
        // The stream is always closed by try-with-resources, so callers must open a new stream for
        // any further read. ImageFormatChecker reads only the header bytes.
        try (InputStream input = stream) {
            return ImageFormatChecker.getImageFormat(input);
        }
    }

    private static File targetFile(File directory, String key, ImageFormat format) {
        String extension = format.getFileExtension();
        // A format whose getFileExtension is null leaves the bare key as the name. Key k with the
        // extension png gives k.png.
        return new File(directory, extension == null ? key : key + "." + extension);
    }

    private static void copy(InputStream stream, File target) throws IOException {
        // FileOutputStream truncates an existing target first, and both streams close even when a
        // read or write throws.
        try (InputStream input = stream; OutputStream output = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                // Copies in chunks of up to 8192 bytes until read returns -1 at end of stream.
                output.write(buffer, 0, read);
            }
        }
    }

    /**
     * A data source fed by the tasks above; closing it also closes the pipeline source it waits on.
     */
    private static final class TaskDataSource<T> extends AbstractDataSource<T> {
        /**
         * Set only by loadUri and download. It stays null for the executor-based loaders, whose
         * running task close() cannot stop.
         */
        DataSource<?> upstream;

        void succeed(T value) {
            // Passing isLast as true makes this the final result, which finishes the source.
            setResult(value, true);
        }

        void fail(Throwable throwable) {
            setFailure(throwable);
        }

        void progress(float progress) {
            setProgress(progress);
        }

        @Override
        public boolean close() {
            if (upstream != null) {
                // The pipeline source is closed before this one's own state, so a download still
                // running is stopped too.
                upstream.close();
            }
            return super.close();
        }
    }
}
