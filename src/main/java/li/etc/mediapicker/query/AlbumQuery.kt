/*
 * Builds the picker's album list by scanning the MediaStore files table on the IO dispatcher,
 * grouping rows by bucket and putting a synthetic "All" album in front. The MIME set picks an
 * image, video or mixed selection, with arguments from QueryArgs. Any failure returns a single
 * empty "All" album.
 */
package li.etc.mediapicker.query

import android.content.ContentResolver
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.provider.MediaStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import li.etc.mediapicker.MediaTypes
import li.etc.mediapicker.model.Album

internal object AlbumQuery {
    /**
     * Only the id and bucket columns are read; an id becomes an album's cover.
     */
    private val projection = arrayOf(
        MediaStore.Images.ImageColumns._ID
        , MediaStore.Images.ImageColumns.BUCKET_ID
        , MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)

    @JvmStatic
    suspend fun queryAlbums(resolver: ContentResolver, mimeTypeSet: Set<String>)
            = withContext(Dispatchers.IO) {
        val cancellationSignal = CancellationSignal()
        val list = mutableListOf<Album>()
        var cursor: Cursor? = null
        // An all-image set filters to images, an all-video set to videos, anything else to both;
        // an empty set passes the first containsAll and so queries images only.
        val (selection, selectionArgs) = when {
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

        try {
            // R and later pass selection and sort through a Bundle sorted by datetaken, while
            // older versions sort by date_added, so row order can differ by version.
            cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val bundle = Bundle().apply {
                    putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                    putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
                    putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, "datetaken DESC")
                }
                resolver.query(QueryArgs.QUERY_URI, projection, bundle, cancellationSignal)
            } else {
                resolver.query(
                    QueryArgs.QUERY_URI,
                    projection,
                    selection,
                    selectionArgs,
                    "date_added DESC",
                    cancellationSignal
                )
            }

            // A null cursor throws IllegalStateException here, which the catch below turns into
            // the fallback list.
            checkNotNull(cursor)
            val albumMap = mutableMapOf<String, Album>()
            while (cursor.moveToNext()) {
                val id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID))
                val bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID))
                val bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME))
                // The first row seen for a bucket creates its album with that row's id as cover,
                // which is the bucket's first row in sort order; the count starts at 0 and counts
                // that row too, so three rows in one bucket give count 3.
                var album = albumMap[bucketId]
                if (album == null) {
                    albumMap[bucketId] = Album(id, bucketId, bucketName, 0)
                    album = albumMap[bucketId]
                }
                album!!.count += 1
            }
            // The "All" album comes first, using the first row as its cover
            val allLatestCover = if (cursor.moveToFirst()) cursor
                .getLong(cursor.getColumnIndex(
                    MediaStore.Images.ImageColumns._ID)) else -1
            // "All" uses bucket id "-1" and the total row count, so it equals the sum of the
            // bucket counts.
            list.add(
                Album(allLatestCover,
                "-1",
                "All",
                cursor.count.toLong())
            )
            // mutableMapOf keeps insertion order, so buckets follow the order in which each first
            // appeared in the sorted rows.
            if (albumMap.values.isNotEmpty()) {
                list.addAll(albumMap.values)
            }
            list

        } catch (e: Exception) {
            // Cancels the signal if still live and returns one "All" album with cover -1 and count
            // 0.
            e.printStackTrace()
            if (!cancellationSignal.isCanceled) cancellationSignal.cancel()
            listOf(Album(-1, "-1", "All", 0))
        } finally {
            // Closes the cursor on success and failure alike.
            cursor?.close()
        }
    }
}
