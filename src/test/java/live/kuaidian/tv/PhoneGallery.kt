/*
 * install registers the provider under MediaStore's authority and seeds ten photos. For each photo
 * it adds a row through add, then writes a PNG into that row's path through openFile. Every row
 * stores its file path in _data. openFile, getType and the log line in insert all resolve a URI to
 * a row through its last path segment, taken as the id. where turns a URI plus an optional
 * selection into one WHERE clause, shared by query, delete and update. Every query first re-reads
 * file sizes from disk and then runs the caller's selection, sort order and limit against SQLite.
 */
package live.kuaidian.tv

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * The phone's media store (the device's part, for AppStart and the tests): a gallery of a few
 * photos (plain PNGs of one solid colour each) that the media picker lists through the
 * ContentResolver, and that keeps what the app saves (images, videos) as a phone's MediaStore
 * does. Rows live in an in-memory SQLite table, so the app's selections, sort orders and limits
 * run as written; files live under the app's cache dir in `phone/`.
 */
class PhoneGallery : ContentProvider() {
    /**
     * The database is in memory, so its rows live only as long as this provider. The column names
     * are MediaStore's, so the app's projections and sort orders resolve unchanged. duration and
     * is_pending default to 0.
     */
    private val db = SQLiteDatabase.create(null).apply {
        execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER, mime_type TEXT, _display_name TEXT," +
                " relative_path TEXT, _data TEXT, width INTEGER, height INTEGER, _size INTEGER, duration INTEGER DEFAULT 0," +
                " bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER, date_added INTEGER, is_pending INTEGER DEFAULT 0)"
        )
    }
    /**
     * lazy, so the cache dir is read only on first use. mkdirs makes sure `phone/` exists before
     * any file is placed under it.
     */
    private val root by lazy { File(RuntimeEnvironment.getApplication().cacheDir, "phone").apply { mkdirs() } }

    override fun onCreate() = true

    /** The table's rows that [uri] names: images, videos or all files, or one of them by id. */
    private fun where(uri: Uri, selection: String?, args: Array<String>?): Pair<String, Array<String>> {
        val parts = mutableListOf<String>()
        val values = mutableListOf<String>()
        when (uri.pathSegments.getOrNull(1)) {
            "images" -> { parts += "media_type=?"; values += "${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE}" }
            "video" -> { parts += "media_type=?"; values += "${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}" }
        }
        // A numeric last segment, as in …/media/5, selects that one row. For …/media, toLongOrNull
        // returns null and nothing is added.
        uri.lastPathSegment?.toLongOrNull()?.let { parts += "_id=?"; values += "$it" }
        // The caller's selection is bracketed so its ORs cannot escape the AND, and its args
        // follow the URI's in placeholder order. For example, images/media/5 with "mime_type=?"
        // and ["image/png"] gives "media_type=? AND _id=? AND (mime_type=?)" with
        // [MEDIA_TYPE_IMAGE, "5", "image/png"].
        if (!selection.isNullOrEmpty()) { parts += "($selection)"; values += args.orEmpty() }
        // With no parts the clause is the empty string. Callers turn it into null, which matches
        // every row.
        return parts.joinToString(" AND ") to values.toTypedArray()
    }

    override fun query(uri: Uri, projection: Array<String>?, queryArgs: Bundle?, cancellationSignal: CancellationSignal?): Cursor {
        val (selection, args) = where(
            uri, queryArgs?.getString(android.content.ContentResolver.QUERY_ARG_SQL_SELECTION),
            queryArgs?.getStringArray(android.content.ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS)
        )
        // A saved file's size is what was written to it.
        db.rawQuery("SELECT _id, _data FROM files", null).use { c ->
            while (c.moveToNext()) db.execSQL("UPDATE files SET _size=? WHERE _id=?", arrayOf<Any>(File(c.getString(1)).length(), c.getLong(0)))
        }
        // A limit string containing " offset " in lower case is rewritten with the keyword in
        // upper case before it reaches SQLite.
        return db.query(
            "files", projection, selection.ifEmpty { null }, args, null, null,
            queryArgs?.getString(android.content.ContentResolver.QUERY_ARG_SQL_SORT_ORDER),
            queryArgs?.getString(android.content.ContentResolver.QUERY_ARG_SQL_LIMIT)?.replace(" offset ", " OFFSET ")
        )
    }

    /**
     * The older overload packs its arguments into the bundle form, so both entry points share the
     * same filtering and size refresh.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor =
        query(uri, projection, Bundle().apply {
            putString(android.content.ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
            putStringArray(android.content.ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, args)
            putString(android.content.ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
        }, null)

    override fun insert(uri: Uri, values: ContentValues?): Uri = add(uri, values!!).also {
        // Only rows added through insert are logged, for example "DCIM/Camera/IMG_0011.png saved".
        // The photos seeded by install call add directly and are not logged.
        println("[start]   gallery: ${File(path(it)!!).relativeTo(root)} saved")
    }

    /**
     * Returns null when no row has that id.
     */
    private fun path(uri: Uri): String? =
        db.rawQuery("SELECT _data FROM files WHERE _id=?", arrayOf(uri.lastPathSegment)).use { if (it.moveToNext()) it.getString(0) else null }

    private fun add(uri: Uri, values: ContentValues): Uri {
        // The values are copied so that the columns added below do not change the caller's
        // ContentValues.
        val row = ContentValues(values)
        val name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "media_${System.nanoTime()}"
        val dir = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) ?: CAMERA
        val file = File(File(root, dir), name).apply { parentFile!!.mkdirs() }
        // A row counts as a video if the URI names video or its MIME type starts with "video".
        // Every other row, including one with no MIME type, is filed as an image.
        val video = uri.pathSegments.getOrNull(1) == "video" || row.getAsString(MediaStore.MediaColumns.MIME_TYPE).orEmpty().startsWith("video")
        row.put(MediaStore.MediaColumns.DATA, file.path)
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, if (video) MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO else MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
        // The bucket id is the relative path itself, and the display name is its last part:
        // "DCIM/Camera" gives "Camera".
        row.put(MediaStore.MediaColumns.BUCKET_ID, dir)
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, File(dir).name)
        // The current row count is added to the clock, so each new row's date taken is later than
        // the previous one even within the same millisecond. Sorting by datetaken then follows
        // insertion order.
        row.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis() + db.compileStatement("SELECT count(*) FROM files").simpleQueryForLong())
        // The returned URI is the given URI with the new row id appended, for example
        // …/images/media/11.
        return ContentUris.withAppendedId(uri, db.insert("files", null, row))
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // An id with no row throws FileNotFoundException, the exception ContentResolver callers
        // expect from openFile.
        val path = path(uri) ?: throw java.io.FileNotFoundException(uri.toString())
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.parseMode(mode))
    }

    /**
     * Only rows are removed; the files they pointed to stay under `phone/`.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int =
        where(uri, selection, args).let { (s, a) -> db.delete("files", s.ifEmpty { null }, a) }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int =
        where(uri, selection, args).let { (s, a) -> db.update("files", values, s.ifEmpty { null }, a) }

    /**
     * Reads the MIME type stored for the row. It is null when the row is missing or was saved
     * without a MIME type.
     */
    override fun getType(uri: Uri): String? =
        db.rawQuery("SELECT mime_type FROM files WHERE _id=?", arrayOf(uri.lastPathSegment)).use { if (it.moveToNext()) it.getString(0) else null }

    /** A file the caller already holds, asked for in its original format (ExifInterface asks): the same file, as a phone's media store answers. */
    override fun openTypedAssetFile(uri: Uri, mimeTypeFilter: String, opts: Bundle?): AssetFileDescriptor? =
        @Suppress("DEPRECATION") (opts?.getParcelable("file_descriptor") as ParcelFileDescriptor?)
            ?.let { AssetFileDescriptor(it.dup(), 0, AssetFileDescriptor.UNKNOWN_LENGTH) } ?: super.openTypedAssetFile(uri, mimeTypeFilter, opts)

    companion object {
        private const val CAMERA = "DCIM/Camera"

        /** The photos the phone comes with: one solid colour each, 600×400, in DCIM/Camera. */
        private val PHOTOS = listOf(0xE53935, 0x43A047, 0x1E88E5, 0xFDD835, 0x8E24AA, 0x00ACC1, 0xFB8C00, 0x6D4C41, 0x546E7A, 0xD81B60)

        /** Puts the media store with its photos on the phone and returns it. */
        fun install(): PhoneGallery {
            // Registering under MediaStore.AUTHORITY sends the resolver's media URIs to this
            // provider.
            val gallery = Robolectric.setupContentProvider(PhoneGallery::class.java, MediaStore.AUTHORITY)
            // The row is added first to get the file path, and the PNG is written there
            // afterwards. The files are named IMG_0001.png to IMG_0010.png, and their sizes come
            // from the refresh done in query.
            PHOTOS.forEachIndexed { i, rgb ->
                val uri = gallery.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_%04d.png".format(i + 1))
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, CAMERA)
                    put(MediaStore.MediaColumns.WIDTH, 600)
                    put(MediaStore.MediaColumns.HEIGHT, 400)
                })
                val image = BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB)
                image.graphics.apply { color = java.awt.Color(rgb); fillRect(0, 0, 600, 400) }
                // AutoCloseOutputStream closes the file descriptor when ImageIO's stream is closed
                // by use.
                gallery.openFile(uri, "w").let { ParcelFileDescriptor.AutoCloseOutputStream(it) }.use { ImageIO.write(image, "png", it) }
            }
            return gallery
        }
    }
}
