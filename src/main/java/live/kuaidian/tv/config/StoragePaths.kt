/*
 * Maps the app's on-disk locations: internal files for cached API responses, a cache area for
 * images, share assets and update APKs, and the shared gallery through MediaStore. Each directory
 * getter builds its File on every access and creates the folder if it is missing, so callers get a
 * usable path without setup. Gallery saving runs in a fixed order: imageValues or videoValues
 * builds the row from a URL-derived name, query or existsInMediaStore checks for an earlier copy,
 * then insertImage or insertVideo writes the bytes and, below Android 10, asks the media scanner
 * to index the file.
 */
package live.kuaidian.tv.config

import android.content.ContentUris
import android.content.ContentValues
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import li.etc.skycommons.file.FileUtils
import li.etc.skycommons.misc.Digests
import live.kuaidian.tv.App
import live.kuaidian.tv.R

sealed class StoragePaths {
    object FilesDirs : StoragePaths() {
        val filesDir: File
            get() {
                val context = App.context
                var filesDir: File? = context.getFilesDir()
                // If the context reports no files dir, a path under the package's data folder is
                // built by hand; that folder is not created here.
                if (filesDir == null) filesDir = File("/data/data/" + context.getPackageName() + "/files/")
                return filesDir
            }

        object ApiCache {
            /**
             * Evaluated on every access, so a deleted api folder is recreated by the next file
             * lookup.
             */
            private val apiDir: File
                get() = File(filesDir, "api").apply { if (!exists()) mkdirs() }

            val apiConstant: File
                get() = File(apiDir, "api_constant")

            val homeTabList: File
                get() = File(apiDir, "home_tab_lis")

            val searchHistory: File
                get() = File(apiDir, "search_history")
        }
    }

    object CacheDirs : StoragePaths() {
        // Prefers the external cache dir when storage is mounted, then the internal one
        val cacheDir: File
            get() {
                val context = App.context
                var cacheFile: File? = null
                if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                    val dir = context.getExternalCacheDir()
                    // The external dir is used when it already exists or mkdirs succeeds; a null
                    // dir leaves cacheFile null, so the internal cache dir is tried next.
                    if (!(dir != null && !dir.exists() && !dir.mkdirs())) cacheFile = dir
                }
                if (cacheFile == null) cacheFile = context.getCacheDir()
                if (cacheFile == null) cacheFile = File("/data/data/" + context.getPackageName() + "/cache/")
                return cacheFile
            }

        object ImageCache {
            val imageDir: File
                get() = File(cacheDir, "image").apply { if (!exists()) {
                    mkdirs()
                    FileUtils.createNoMediaFile(this)
                } }

            val networkDirectory: File
                get() = File(imageDir, "network").apply { if (!exists()) {
                    mkdirs()
                    FileUtils.createNoMediaFile(this)
                } }

            /**
             * The key goes into the name as given, so equal keys share one file.
             */
            @JvmStatic
            fun getUploadFile(key: String): File {
                return File(imageDir, "upload_$key")
            }

            val newCrop: File
                get() {
                    // The timestamp has one-second resolution, so two calls within the same second
                    // return the same path.
                    val format = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
                    return File(imageDir, "crop_$format.jpg")
                }
        }

        object ShareCache {
            val shareDir: File
                get() = File(cacheDir, "share").apply { if (!exists()) {
                    mkdirs()
                    FileUtils.createNoMediaFile(this)
                } }

            val posterJpg: File
                get() = File(shareDir, "poster.jpg")

            val thumbnailJpg: File
                get() = File(shareDir, "thumbnail.jpg")

            fun getVideoFile(url: String): File {
                // The name comes from a SHA-1 of the URL, so the same URL always maps to the same
                // cached video file.
                return File(shareDir, "video_" + Digests.base64Encode(Digests.sha1Hex(url)) + ".mp4")
            }
        }

        object UpdateCache {
            val updateDir: File
                get() = File(cacheDir, "update").apply { if (!exists()) {
                    mkdirs()
                } }

            fun getApkFile(version: Int): File {
                // Files are keyed only by the integer version, so version 120 maps to
                // update/120.apk.
                return File(updateDir, "$version.apk")
            }
        }
    }

    object MediaStorage : StoragePaths() {
        private val galleryDir: String
            get() {
                val context = App.context
                val pathBuilder = StringBuilder()
                // From Android 10 the result is a path relative to the volume root and is stored
                // as RELATIVE_PATH; on earlier versions it is an absolute path under external
                // storage and is used to build the DATA file path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    pathBuilder.append(Environment.DIRECTORY_DCIM).append(File.separator).append(context.getString(R.string.app_name))
                } else {
                    pathBuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator)
                    pathBuilder.append(Environment.DIRECTORY_DCIM).append(File.separator).append(context.getString(R.string.app_name))
                }
                return pathBuilder.toString()
            }

        private fun getGalleryFile(fileName: String): File {
            val dir = File(this.galleryDir)
            // Creates the folder so the DATA path written by imageValues or videoValues points
            // into a directory that exists.
            if (!dir.exists()) dir.mkdirs()
            return File(dir, fileName)
        }

        @JvmStatic
        fun query(values: ContentValues): Uri? {
            // Both the name and the MIME type must be present; if either is missing the method
            // returns null without touching the resolver.
            val displayName = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: return null
            val mimeType = values.getAsString(MediaStore.MediaColumns.MIME_TYPE) ?: return null
            val resolver = App.context.getContentResolver()
            try {
                // The collection is picked by MIME prefix; the throw is caught below, so an
                // unavailable collection also ends in null.
                val contentUri: Uri = (if (mimeType.startsWith("image")) {
                    this.imageContentUri()
                } else if (mimeType.startsWith("video")) {
                    this.videoContentUri()
                } else {
                    MediaStore.Files.getContentUri("external")
                }) ?: throw IllegalArgumentException("手机存储无法访问")
                // Matches on the exact display name and MIME type and takes the first row's id;
                // use closes the cursor on every path, including the early return.
                resolver.query(contentUri, arrayOf<String?>(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE), MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.MIME_TYPE + "=?", arrayOf<String?>(displayName, mimeType), null).use { cr ->
                    if (cr == null || !cr.moveToNext()) return null
                    val columnIndex = cr.getColumnIndex(MediaStore.MediaColumns._ID)
                    val id = cr.getLong(columnIndex)
                    return ContentUris.withAppendedId(contentUri, id)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        // Entries that exist in the media store but can no longer be opened are removed
        fun existsInMediaStore(values: ContentValues): Boolean {
            val displayName = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: return false
            val mimeType = values.getAsString(MediaStore.MediaColumns.MIME_TYPE) ?: return false
            // Unlike query, audio gets its own collection here, and the legacy
            // EXTERNAL_CONTENT_URI constants are used on all API levels.
            val uri = if (mimeType.startsWith("image")) MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            else if (mimeType.startsWith("audio")) MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            else if (mimeType.startsWith("video")) MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            else MediaStore.Files.getContentUri("external")
            val resolver = App.context.getContentResolver()
            try {
                val contentUri = resolver.query(uri, arrayOf<String?>(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE), MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.MIME_TYPE + "=?", arrayOf<String?>(displayName, mimeType), null).use { cr ->
                    if (cr == null || !cr.moveToNext()) return false
                    val id = cr.getLong(cr.getColumnIndex(MediaStore.MediaColumns._ID))
                    ContentUris.withAppendedId(uri, id)
                }
                if (contentUri == null) {
                    return false
                } else if (FileUtils.isUriReadable(resolver, contentUri)) {
                    return true
                } else {
                    // After the delete the method falls through to return false, so the entry is
                    // reported as absent.
                    resolver.delete(contentUri, null, null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

        fun imageValues(url: String): ContentValues {
            // The name is derived from the URL the same way as in getVideoFile, so saving one URL
            // twice produces the same display name that query and existsInMediaStore look up.
            val fileName = "image_" + Digests.base64Encode(Digests.sha1Hex(url)) + ".jpg"
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            // Below Android 10, getGalleryFile also creates the DCIM folder while the values are
            // being built.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) values.put(MediaStore.MediaColumns.RELATIVE_PATH, galleryDir)
            else values.put(MediaStore.MediaColumns.DATA, getGalleryFile(fileName).getAbsolutePath())
            return values
        }

        fun videoValues(url: String): ContentValues {
            val fileName = "video_" + Digests.base64Encode(Digests.sha1Hex(url)) + ".mp4"
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) values.put(MediaStore.MediaColumns.RELATIVE_PATH, galleryDir)
            else values.put(MediaStore.MediaColumns.DATA, getGalleryFile(fileName).getAbsolutePath())
            return values
        }

        private fun imageContentUri(): Uri? {
            // VOLUME_EXTERNAL_PRIMARY requires Android 10, so older devices use the legacy
            // external collection.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }

        private fun videoContentUri(): Uri? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        }

        /**
         * Unlike query, failures throw here instead of returning null. The caller keeps ownership
         * of input, which is not closed here; use closes only the output stream.
         */
        @JvmStatic
        fun insertImage(values: ContentValues, input: InputStream): Uri {
            val resolver = App.context.getContentResolver()
            val uri = this.imageContentUri() ?: throw IllegalArgumentException("手机存储无法访问")
            val imageUri = resolver.insert(uri, values) ?: throw IllegalArgumentException("图片创建失败")
            val output = resolver.openOutputStream(imageUri, "w") ?: throw Exception("图片无法访问")
            output.use { input.copyTo(it) }
            // The scan runs only after the copy has finished, so the scanner sees the complete
            // file.
            this.scanFile(values)
            return imageUri
        }

        @JvmStatic
        fun insertVideo(values: ContentValues, input: InputStream): Uri {
            val resolver = App.context.getContentResolver()
            val uri = this.videoContentUri() ?: throw IllegalArgumentException("手机存储无法访问")
            // Follows the same insert, open, copy and scan order as insertImage, but against the
            // video collection.
            val imageUri = resolver.insert(uri, values) ?: throw IllegalArgumentException("图片创建失败")
            val output = resolver.openOutputStream(imageUri, "w") ?: throw Exception("图片无法访问")
            output.use { input.copyTo(it) }
            this.scanFile(values)
            return imageUri
        }

        // Before scoped storage the written file has to be announced to the media scanner
        private fun scanFile(values: ContentValues) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Relies on the DATA column that imageValues and videoValues set below Android 10;
                // without that column nothing is scanned.
                val path = values.getAsString(MediaStore.MediaColumns.DATA) ?: return
                MediaScannerConnection.scanFile(App.context, arrayOf<String?>(path), null, null)
            }
        }
    }
}
