/*
 * Loads one page of media items, either from the whole library or from one album's bucket, using
 * offset paging keyed by a page-number string. Selection follows the same image, video or mixed
 * rule as the album query, with bucket_id added for a specific album. The result is a PageResult
 * holding the items, the next page key and a more-pages flag, and the first page of the
 * whole-library view can start with a camera entry item. Errors cancel the signal and are
 * rethrown.
 */
package li.etc.mediapicker.query

import android.content.ContentResolver
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.provider.MediaStore
import android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
import android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import li.etc.mediapicker.MediaTypes
import li.etc.mediapicker.model.Album
import li.etc.mediapicker.model.Item
import li.etc.paging.async.PageResult
import java.util.Locale

internal object MediaQuery {
    private val projection = arrayOf(
        MediaStore.Images.ImageColumns._ID
        , MediaStore.Images.ImageColumns.MIME_TYPE
        , MediaStore.Images.ImageColumns.WIDTH
        , MediaStore.Images.ImageColumns.HEIGHT
        , MediaStore.Images.ImageColumns.SIZE
        , MediaStore.Images.ImageColumns.DURATION)

    @JvmStatic
    suspend fun queryMedia(contentResolver: ContentResolver,
                           album: Album?,
                           page: String?,
                           pageSize: Int,
                           enableCameraDirectory: Boolean,
                           mimeTypeSet: Set<String>) = withContext(Dispatchers.IO) {
        val cancellationSignal = CancellationSignal()
        val list = mutableListOf<Item>()
        var cursor: Cursor? = null
        var showCameraEntrance = false

        // A non-null album that is not "All" filters by bucket and hides the camera entry; a null
        // album or "All" queries everything and takes the camera flag from the caller.
        val (selection, selectionArgs) = when {
            null != album && !album.isAll -> {
                showCameraEntrance = false
                when {
                    MediaTypes.TYPE_IMAGE.containsAll(mimeTypeSet) -> {
                        "media_type=? AND  bucket_id=? AND _size>0" to QueryArgs.buildBucketArgs(MEDIA_TYPE_IMAGE, album.bucketId)
                    }
                    MediaTypes.TYPE_VIDEO.containsAll(mimeTypeSet) -> {
                        "media_type=? AND  bucket_id=? AND _size>0" to QueryArgs.buildBucketArgs(MEDIA_TYPE_VIDEO, album.bucketId)
                    }
                    else -> {
                        "(media_type=? OR media_type=?) AND  bucket_id=? AND _size>0" to QueryArgs.buildImageAndVideoBucketArgs(album.bucketId)
                    }
                }
            }
            else -> {
                showCameraEntrance = enableCameraDirectory
                when {
                    MediaTypes.TYPE_IMAGE.containsAll(mimeTypeSet) -> {
                        "media_type=? AND _size>0" to QueryArgs.SELECTION_ARGS_IMAGE
                    }
                    MediaTypes.TYPE_VIDEO.containsAll(mimeTypeSet) -> {
                        "media_type=? AND _size>0" to QueryArgs.SELECTION_ARGS_VIDEO
                    }
                    else -> {
                        "(media_type=? OR media_type=?) AND _size>0" to QueryArgs.SELECTION_ARGS_IMAGE_AND_VIDEO
                    }
                }
            }
        }

        // A null or non-numeric page key means page 1; page "3" with pageSize 60 gives offset 120,
        // and page 1 gives offset 0.
        val currentPage = page?.toIntOrNull() ?: 1
        var offset = (currentPage - 1) * pageSize
        try {
            cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val bundle = Bundle().apply {
                    putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                    putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
                    putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, "datetaken DESC")
                    // SQL LIMIT text such as "60 offset 120" for page 3 of 60.
                    putString(ContentResolver.QUERY_ARG_SQL_LIMIT, "$pageSize offset $offset")
                }
                contentResolver.query(QueryArgs.QUERY_URI, projection, bundle, cancellationSignal)
            } else {
                // Older versions append the limit to the sort clause, e.g. "date_added DESC LIMIT
                // 120,60"; Locale.ENGLISH keeps the digits ASCII whatever the device locale.
                val order = String.format(Locale.ENGLISH,
                    "date_added DESC LIMIT %d,%d", offset, pageSize)
                contentResolver.query(QueryArgs.QUERY_URI, projection, selection, selectionArgs, order, cancellationSignal)
            }
            // The camera entry leads the first page of the unfiltered view
            if (currentPage == 1 && showCameraEntrance) {
                // The camera entry uses id -1, "Capture" in the MIME slot and -1 for size, width,
                // height and duration.
                list.add(
                    Item.createItem(-1, "Capture",
                    -1, -1, -1, -1)
                )
            }
            // A null cursor adds no rows and still returns a page, unlike the album query.
            cursor?.apply {
                while (moveToNext()) {
                    // The id is read as an Int and widened to Long for the item.
                    val id = getInt(getColumnIndex(MediaStore.Images.ImageColumns._ID))
                    val mimeType = getString(getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE))
                    val size = getLong(getColumnIndex(MediaStore.Images.ImageColumns.SIZE))
                    val width = getLong(getColumnIndex(MediaStore.Images.ImageColumns.WIDTH))
                    val height = getLong(getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT))
                    val duration = getLong(getColumnIndex(MediaStore.Images.ImageColumns.DURATION))
                    list.add(Item.createItem(id.toLong(), mimeType, size, width, height, duration))
                }
            }
            // The next key is always currentPage+1; more pages are assumed when the list reaches
            // pageSize, and the camera entry counts toward that size, so 59 rows plus the entry
            // with pageSize 60 reports more.
            PageResult(list.toList(), "${currentPage+1}", list.size >= pageSize)
        } catch (e: Exception) {
            // Cancels the in-flight query before rethrowing, so callers see the original
            // exception.
            if (!cancellationSignal.isCanceled) cancellationSignal.cancel()
            throw e
        } finally {
            cursor?.close()
        }
    }
}
