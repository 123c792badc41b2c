/*
 * Measures and clears three caches together: Fresco's image pipeline, the files under
 * StoragePaths.CacheDirs.cacheDir, and BitmapCache's memory and disk caches. The public methods
 * wrap the work in defer, so it runs on each subscription, on whatever scheduler the caller picks,
 * and not when the method is called.
 */
package live.kuaidian.tv.connectivity

import com.facebook.drawee.backends.pipeline.Fresco
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Single
import li.etc.skycommons.file.FileUtils
import live.kuaidian.tv.config.StoragePaths
import live.kuaidian.tv.tools.cache.BitmapCache

/**
 * 缓存管理器
 */
object CacheManager {

    /**
     * 清除缓存
     */
    fun clearCache(): Completable {
        return Completable.defer { clearCacheInternal() }
    }

    /**
     * 获取缓存大小
     */
    fun getCacheSize(): Single<Long> {
        return Single.defer { Single.just(getCacheSizeInternal()) }
    }

    private fun clearCacheInternal(): CompletableSource {
        // 清除图片缓存
        val imagePipeline = Fresco.getImagePipeline()
        imagePipeline.clearCaches()
        // 清除文件缓存
        FileUtils.deleteRecursively(StoragePaths.CacheDirs.cacheDir)
        // 清除应用缓存
        try {
            BitmapCache.memoryCache.evictAll()
            // A failure evicting BitmapCache is swallowed so the clear still completes; the Fresco
            // and file deletions done before it are not rolled back.
            BitmapCache.diskCache.evictAll()
        } catch (ignore: Exception) {
        }
        return Completable.complete()
    }

    private fun calculateDiskCacheSize(): Long {
        var size = 0L
        try {
            val cacheDir = StoragePaths.CacheDirs.cacheDir
            if (!cacheDir.exists()) {
                // A missing directory counts as zero bytes; any exception is printed and also
                // yields zero, since size is only added to once.
                return 0
            }
            size += FileUtils.getDirectorySize(cacheDir)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    private fun getCacheSizeInternal(): Long {
        var size = 0L
        // 图片缓存
        size += Fresco.getImagePipelineFactory().mainFileCache.size
        // 文件缓存
        size += calculateDiskCacheSize()
        // 应用缓存
        size += BitmapCache.diskCacheSize
        return size
    }
}
