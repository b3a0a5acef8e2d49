package analytics

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The queue of tracked events waiting to be sent, kept in the SQLite database [name] (written for the project).
 * [add] appends one JSON event; [payload] gives the oldest events (as one JSON array); [remove] drops sent ones.
 */
class PersistentEventQueue(context: Context, name: String) :
    SQLiteOpenHelper(context.applicationContext ?: context, name, null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS events")
        onCreate(db)
    }

    @Synchronized
    fun add(event: String) {
        writableDatabase.insert("events", null, ContentValues().apply { put("data", event) })
    }

    @Synchronized
    fun size(): Int =
        readableDatabase.rawQuery("SELECT COUNT(*) FROM events", null).use { c -> if (c.moveToFirst()) c.getInt(0) else 0 }

    /** The oldest [limit] events; its text is their JSON array. */
    @Synchronized
    fun payload(limit: Int = 100): Payload {
        val events = ArrayList<String>()
        readableDatabase.rawQuery("SELECT data FROM events ORDER BY _id LIMIT ?", arrayOf(limit.toString())).use { c ->
            while (c.moveToNext()) events.add(c.getString(0))
        }
        return Payload(events)
    }

    /** Queued events (each one JSON text) that are sent together. */
    class Payload(private val events: List<String>) : List<String> by events {
        override fun toString(): String = events.joinToString(",", "[", "]")
    }

    /** Removes the oldest [count] events (those sent). */
    @Synchronized
    fun remove(count: Int) {
        writableDatabase.execSQL(
            "DELETE FROM events WHERE _id IN (SELECT _id FROM events ORDER BY _id LIMIT ?)",
            arrayOf<Any>(count),
        )
    }
}
