package li.etc.unicorn.database

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import li.etc.unicorn.tools.Logger

/**
 * The queue of tracked events waiting for upload: one JSON text per row, in insertion order.
 */
class UnicornDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    class Event(val id: Long, val data: String)

    companion object {
        private const val DATABASE_NAME = "unicorn_events.db"
        private const val DATABASE_VERSION = 1
        private const val TABLE = "events"
        private const val COLUMN_ID = "_id"
        private const val COLUMN_DATA = "data"
        private const val COLUMN_CREATED_AT = "created_at"

        /**
         * The most events read for one upload.
         */
        const val BATCH_SIZE = 50

        @Volatile
        private var instance: UnicornDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): UnicornDatabase {
            return instance ?: synchronized(this) {
                instance ?: UnicornDatabase(context.applicationContext).also { instance = it }
            }
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE ($COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "$COLUMN_DATA TEXT NOT NULL, $COLUMN_CREATED_AT INTEGER NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE")
        onCreate(db)
    }

    /**
     * Stores the events in one transaction. Returns the number of stored events afterwards, or -1
     * when the write failed.
     */
    @Synchronized
    fun insertEvents(events: List<String>): Int {
        return try {
            val db = writableDatabase
            db.beginTransaction()
            try {
                val now = System.currentTimeMillis()
                for (event in events) {
                    val values = ContentValues()
                    values.put(COLUMN_DATA, event)
                    values.put(COLUMN_CREATED_AT, now)
                    db.insertOrThrow(TABLE, null, values)
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
            count(db)
        } catch (e: Exception) {
            Logger.logError(e)
            -1
        }
    }

    /**
     * The oldest events, at most BATCH_SIZE, oldest first.
     */
    @Synchronized
    fun getEvents(): List<Event> {
        val events = ArrayList<Event>()
        try {
            readableDatabase.query(
                TABLE, arrayOf(COLUMN_ID, COLUMN_DATA), null, null, null, null,
                "$COLUMN_ID ASC", BATCH_SIZE.toString()
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    events.add(Event(cursor.getLong(0), cursor.getString(1)))
                }
            }
        } catch (e: Exception) {
            Logger.logError(e)
        }
        return events
    }

    /**
     * Deletes the events up to and including [lastId]. Returns the number left, or 0 when the
     * delete failed (so an upload loop stops).
     */
    @Synchronized
    fun deleteEventsUpTo(lastId: Long): Int {
        return try {
            val db = writableDatabase
            db.delete(TABLE, "$COLUMN_ID <= ?", arrayOf(lastId.toString()))
            count(db)
        } catch (e: Exception) {
            Logger.logError(e)
            0
        }
    }

    /**
     * Deletes every event. Returns the number left, or 0 when the delete failed.
     */
    @Synchronized
    fun clearAll(): Int {
        return try {
            val db = writableDatabase
            db.delete(TABLE, null, null)
            count(db)
        } catch (e: Exception) {
            Logger.logError(e)
            0
        }
    }

    private fun count(db: SQLiteDatabase): Int = DatabaseUtils.queryNumEntries(db, TABLE).toInt()
}
