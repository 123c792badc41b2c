/*
 * Uploads a list of image URIs and blocks until all are done, returning the remote ImageInfo of
 * each photo in input order. Each URI is wrapped in a Photo with a random key. A Flowable flatMaps
 * every photo to a fromCallable on the io scheduler, with concurrency capped at the lesser of the
 * processor count and 5, while the caller's thread waits in forEachBlocking. Each upload loads the
 * bitmap, compresses it to a JPEG cache file named by the key and stores the returned ImageInfo on
 * the photo.
 */
package live.kuaidian.tv.tools.upload

import android.graphics.Bitmap
import android.net.Uri
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.UUID
import li.etc.turbo.ImageCompressor
import live.kuaidian.tv.App
import live.kuaidian.tv.config.StoragePaths
import live.kuaidian.tv.model.media.ImageInfo
import live.kuaidian.tv.model.media.LocalImage
import live.kuaidian.tv.network.api.ImageUploadApi
import live.kuaidian.tv.tools.security.BitmapRxHelper
import live.kuaidian.tv.tools.security.forEachBlocking
import live.kuaidian.tv.tools.security.blockingGet as awaitValue

object PhotoUploader {

    private data class Photo(
        val uri: Uri,
        var remoteImage: ImageInfo? = null,
    ) {
        /**
         * A random key per instance keeps cache file names distinct between photos uploaded at the
         * same time.
         */
        val key: String = UUID.randomUUID().toString()
    }

    @JvmStatic
    fun uploadPhotos(uriList: List<Uri>): List<ImageInfo> {
        // 缓存所有任务
        val photos: List<Photo> = uriList.map { Photo(uri = it) }
        // 上传任务
        val photoFlash = Flowable.fromIterable(photos)
        val uploadFlash = photoFlash
            .onBackpressureBuffer()
            .flatMap({ photo ->
                // 上传
                Flowable
                    .fromCallable {
                        uploadPhoto(photo)
                    }
                    .subscribeOn(Schedulers.io())
            }, false, /* 最大并行线程 */
                Runtime.getRuntime().availableProcessors()
                    .run {
                        // For example, 8 processors give 5 concurrent uploads and 4 processors
                        // give 4.
                        if (this > 5) {
                            5;
                            /* 最多5个线程 */
                        } else {
                            this
                        }
                    },
                /* 读取速度 */
                Flowable.bufferSize())

        uploadFlash
            .forEachBlocking { photo -> onUploaded(photo) }

        // Reads from the original list rather than the emitted items, so results keep input order
        // even though uploads finish out of order.
        return photos.mapNotNull { it.remoteImage }
    }

    private fun onUploaded(photo: Photo) {
    }

    private fun uploadPhoto(photo: Photo): Photo {
        "准备传图 uploadPhoto.key ${photo.key}"
        val file =
            StoragePaths.CacheDirs.ImageCache.getUploadFile(photo.key)

        val bitmap = BitmapRxHelper.loadBitmap(App.context, photo.uri)
            .awaitValue()

        ImageCompressor.compress(
            bitmap,
            Bitmap.CompressFormat.JPEG,
            90,
            file.absolutePath
        )

        val localImage = LocalImage(
            file.absolutePath,
            bitmap.width,
            bitmap.height
        )
        // Written on an io thread; it is read back at the return after forEachBlocking has
        // finished.
        photo.remoteImage = ImageUploadApi
            .uploadImage(localImage)
            .awaitValue()
        return photo
    }
}
