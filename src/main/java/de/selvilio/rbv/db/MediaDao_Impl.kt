/*
 * Implements MediaDao with direct SQLite statements on db_media, using the link, card and pack
 * tables only to filter. Most methods borrow a connection through performBlocking, bind arguments
 * from index 1, map rows by hand into DbMedia, and close the statement in a finally block. The two
 * export methods instead return an open Cursor from RoomDatabase.query, which the caller must
 * close. A single insert adapter is built in init and shared by every insert call.
 */
package de.selvilio.rbv.db

import android.database.Cursor
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

public class MediaDao_Impl(
    __db: RoomDatabase,
) : MediaDao {
    private val __db: RoomDatabase

    /**
     * Holds the SQL and the binding for one DbMedia insert, and is reused for every row.
     */
    private val __insertAdapterOfDbMedia: EntityInsertAdapter<DbMedia>

    init {
        this.__db = __db
        this.__insertAdapterOfDbMedia = object : EntityInsertAdapter<DbMedia>() {
            // nullif binds a uid of 0 as NULL, so a new DbMedia with uid 0 gets its key from the
            // table, while uid 5 is stored as 5; OR ABORT makes a constraint clash throw.
            protected override fun createQuery(): String = "INSERT OR ABORT INTO `DB_Media` (`uid`,`file`,`mime`) VALUES (nullif(?, 0),?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: DbMedia) {
                statement.bindLong(1, entity.uid.toLong())
                statement.bindText(2, entity.file)
                statement.bindText(3, entity.mime)
            }
        }
    }

    /**
     * The flags ask for a read-only connection and no transaction; _privateGetAll does the
     * reading.
     */
    public override fun getAll(): List<DbMedia> = performBlocking(__db, true, false) { _connection ->
        _privateGetAll(_connection)
    }

    /**
     * The Cursor is returned open and unsorted, so the caller owns it and must close it.
     */
    public override fun getAllExport(): Cursor {
        val _rawStatement = _privateGetAllExport()
        return __db.query(_rawStatement)
    }

    /**
     * Runs in a write transaction and returns the row id of the new row.
     */
    public override fun insert(media: DbMedia): Long = performBlocking(__db, false, true) { _connection ->
        __insertAdapterOfDbMedia.insertAndReturnId(_connection, media)
    }

    public override fun hasMedia(): Boolean = performBlocking(__db, true, false) { _connection ->
        var _result: Boolean
        val _stmt = _connection.prepare("SELECT EXISTS (SELECT 1 FROM db_media LIMIT 1)")
        try {
            // SELECT EXISTS yields one row holding 0 or 1, so the else branch only guards against
            // an empty result.
            if (_stmt.step()) {
                val _tmp: Int
                _tmp = _stmt.getLong(0).toInt()
                _result = _tmp != 0
            } else {
                _result = false
            }
        } finally {
            _stmt.close()
        }
        _result
    }

    private fun _privateGetAll(_connection: SQLiteConnection): List<DbMedia> {
        // Sorts without regard to case, so "apple.png" comes before "Banana.png" even though 'B'
        // is lower than 'a' in plain byte order.
        val _sql: String = "SELECT * FROM db_media ORDER BY file COLLATE NOCASE ASC"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            // Column positions are looked up by name once, before the loop, and a missing column
            // throws rather than reading the wrong index.
            val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
            val _columnIndexOfFile: Int = getColumnIndexOrThrow(_stmt, "file")
            val _columnIndexOfMime: Int = getColumnIndexOrThrow(_stmt, "mime")
            val _result: MutableList<DbMedia> = mutableListOf()
            while (_stmt.step()) {
                val _item: DbMedia
                _item = DbMedia()
                val _tmpUid: Int
                // uid is read as a Long and narrowed to Int to fit DbMedia.uid.
                _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
                _item.uid = _tmpUid
                _item.file = _stmt.getText(_columnIndexOfFile)
                _item.mime = _stmt.getText(_columnIndexOfMime)
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * Keeps media whose uid appears in any link row for cardId. Because of IN, a file linked twice
     * to the same card appears only once, in the same order as getAll.
     */
    public override fun getAllByCard(cardId: Int): List<DbMedia> = performBlocking(__db, true, false) { _connection ->
        val _sql: String = "SELECT * FROM db_media WHERE db_media.uid IN (SELECT fileId FROM db_media_link_card WHERE cardId=?) ORDER BY file COLLATE NOCASE ASC"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, cardId.toLong())
            val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
            val _columnIndexOfFile: Int = getColumnIndexOrThrow(_stmt, "file")
            val _columnIndexOfMime: Int = getColumnIndexOrThrow(_stmt, "mime")
            val _result: MutableList<DbMedia> = mutableListOf()
            while (_stmt.step()) {
                val _item: DbMedia
                _item = DbMedia()
                val _tmpUid: Int
                _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
                _item.uid = _tmpUid
                _item.file = _stmt.getText(_columnIndexOfFile)
                _item.mime = _stmt.getText(_columnIndexOfMime)
                _result.add(_item)
            }
            _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * Matches file exactly and returns the first match, or null if there is none; LIMIT 1 stops
     * after one row even when several rows share the name.
     */
    public override fun getSingleMedia(file: String): DbMedia? = performBlocking(__db, true, false) { _connection ->
        val _sql: String = "SELECT * FROM db_media WHERE file=? LIMIT 1"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, file)
            val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
            val _columnIndexOfFile: Int = getColumnIndexOrThrow(_stmt, "file")
            val _columnIndexOfMime: Int = getColumnIndexOrThrow(_stmt, "mime")
            val _result: DbMedia?
            if (_stmt.step()) {
                _result = DbMedia()
                val _tmpUid: Int
                _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
                _result.uid = _tmpUid
                _result.file = _stmt.getText(_columnIndexOfFile)
                _result.mime = _stmt.getText(_columnIndexOfMime)
            } else {
                _result = null
            }
            _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * Same mapping as the lookup by file, but keyed by uid; an unknown id gives null.
     */
    public override fun getSingleMedia(fileId: Int): DbMedia? = performBlocking(__db, true, false) { _connection ->
        val _sql: String = "SELECT * FROM db_media WHERE uid=? LIMIT 1"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, fileId.toLong())
            val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
            val _columnIndexOfFile: Int = getColumnIndexOrThrow(_stmt, "file")
            val _columnIndexOfMime: Int = getColumnIndexOrThrow(_stmt, "mime")
            val _result: DbMedia?
            if (_stmt.step()) {
                _result = DbMedia()
                val _tmpUid: Int
                _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
                _result.uid = _tmpUid
                _result.file = _stmt.getText(_columnIndexOfFile)
                _result.mime = _stmt.getText(_columnIndexOfMime)
            } else {
                _result = null
            }
            _result
        } finally {
            _stmt.close()
        }
    }

    public override fun existsMedia(file: String): Boolean = performBlocking(__db, true, false) { _connection ->
        var _result: Boolean
        val _sql: String = "SELECT EXISTS (SELECT 1 FROM db_media WHERE file=? LIMIT 1)"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, file)
            if (_stmt.step()) {
                val _tmp: Int
                _tmp = _stmt.getLong(0).toInt()
                _result = _tmp != 0
            } else {
                _result = false
            }
        } finally {
            _stmt.close()
        }
        _result
    }

    private fun _privateGetAllExport(): RoomSQLiteQuery {
        val _sql: String = "SELECT * FROM db_media"
        val _statement: RoomSQLiteQuery = acquire(_sql, 0)
        return _statement
    }

    /**
     * Follows collection to packs, packs to cards, cards to link rows and link rows to media ids.
     * It returns an open Cursor that the caller must close, and a file used by several cards
     * appears once.
     */
    public override fun getAllExportByCollection(collectionId: Int): Cursor {
        val _sql: String = "SELECT * FROM db_media WHERE uid IN (SELECT fileId FROM db_media_link_card WHERE cardId IN (SELECT uid FROM db_card WHERE pack IN (SELECT uid FROM db_pack WHERE collection=?)))"
        val _statement: RoomSQLiteQuery = acquire(_sql, 1)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, collectionId.toLong())
        val _result: Cursor = __db.query(_statement)
        return _result
    }

    /**
     * Runs in a write transaction; an unknown id deletes nothing and raises no error.
     */
    public override fun deleteMedia(fileId: Int): Unit = performBlocking(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM db_media WHERE uid=?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, fileId.toLong())
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * The SQL is built before a connection is taken because the number of placeholders depends on
     * the list size: [3, 7] gives uid IN (?,?). Only ids with no link row are deleted, so if 7 is
     * still linked, only 3 goes and the method returns 1.
     */
    public override fun deleteUnusedMedia(fileIds: List<Int>): Int {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM db_media WHERE uid IN (")
        val _inputSize: Int = fileIds.size
        // Adds one comma-separated ? per id; an empty list gives IN (), which matches no row.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(") AND NOT EXISTS (SELECT 1 FROM db_media_link_card WHERE db_media_link_card.fileId=db_media.uid)")
        val _sql: String = _stringBuilder.toString()
        return performBlocking(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Binds the ids in list order to placeholders 1..n, matching the count appended
                // above.
                for (_item: Int in fileIds) {
                    _stmt.bindLong(_argIndex, _item.toLong())
                    _argIndex++
                }
                _stmt.step()
                // The number of rows this DELETE changed on the connection becomes the return
                // value.
                getTotalChangedRows(_connection)
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * No type converters are needed because every column is bound as a plain Long or text
         * value.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
