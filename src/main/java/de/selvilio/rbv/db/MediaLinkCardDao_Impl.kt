/*
 * Implements MediaLinkCardDao with direct SQLite statements on db_media_link_card, the table that
 * links media files to cards. Apart from the two exports, each method borrows a connection through
 * performBlocking, binds arguments from index 1, reads column 0 or a boolean, and closes its
 * statement in finally. The exports instead return open Cursors from RoomDatabase.query, which the
 * caller must close. One insert adapter, created in init, serves every insert.
 */
package de.selvilio.rbv.db

import android.database.Cursor
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

public class MediaLinkCardDao_Impl(
    __db: RoomDatabase,
) : MediaLinkCardDao {
    private val __db: RoomDatabase

    private val __insertAdapterOfDbMediaLinkCard: EntityInsertAdapter<DbMediaLinkCard>

    init {
        this.__db = __db
        this.__insertAdapterOfDbMediaLinkCard = object : EntityInsertAdapter<DbMediaLinkCard>() {
            // nullif binds a uid of 0 as NULL, so a new link row gets its key from the table; a
            // constraint clash aborts the insert with an exception.
            protected override fun createQuery(): String = "INSERT OR ABORT INTO `DB_Media_Link_Card` (`uid`,`fileId`,`cardId`) VALUES (nullif(?, 0),?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: DbMediaLinkCard) {
                statement.bindLong(1, entity.uid.toLong())
                statement.bindLong(2, entity.fileId.toLong())
                statement.bindLong(3, entity.cardId.toLong())
            }
        }
    }

    public override fun getAllExport(): Cursor {
        val _rawStatement = _privateGetAllExport()
        return __db.query(_rawStatement)
    }

    /**
     * Writes inside a transaction and returns the new row id.
     */
    public override fun insert(dbMediaLinkCard: DbMediaLinkCard): Long = performBlocking(__db, false, true) { _connection ->
        __insertAdapterOfDbMediaLinkCard.insertAndReturnId(_connection, dbMediaLinkCard)
    }

    /**
     * Returns one fileId per link row of the card, so a file linked twice appears twice; a card
     * with no links gives an empty list.
     */
    public override fun getAllMediaIdsByCard(cardId: Int): List<Int> = performBlocking(__db, true, false) { _connection ->
        val _sql: String = "SELECT fileId FROM db_media_link_card WHERE cardId=?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, cardId.toLong())
            val _result: MutableList<Int> = mutableListOf()
            while (_stmt.step()) {
                val _item: Int
                _item = _stmt.getLong(0).toInt()
                _result.add(_item)
            }
            _result
        } finally {
            _stmt.close()
        }
    }

    public override fun getAllMediaIdsByPack(packId: Int): List<Int> = performBlocking(__db, true, false) { _connection ->
        val _sql: String = "SELECT DISTINCT fileId FROM db_media_link_card WHERE cardId IN (SELECT uid FROM db_card WHERE pack=?)"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, packId.toLong())
            val _result: MutableList<Int> = mutableListOf()
            while (_stmt.step()) {
                val _item: Int
                _item = _stmt.getLong(0).toInt()
                _result.add(_item)
            }
            _result
        } finally {
            _stmt.close()
        }
    }

    public override fun existsMediaLinkCard(fileId: Int, cardId: Int): Boolean = performBlocking(__db, true, false) { _connection ->
        var _result: Boolean
        val _sql: String = "SELECT EXISTS (SELECT 1 FROM db_media_link_card WHERE fileId=? AND cardId=? LIMIT 1)"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, fileId.toLong())
            // The argument positions follow the ? order in the SQL, fileId first and cardId
            // second; swapping them would test the wrong pair.
            _argIndex = 2
            _stmt.bindLong(_argIndex, cardId.toLong())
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
        val _sql: String = "SELECT * FROM db_media_link_card"
        val _statement: RoomSQLiteQuery = acquire(_sql, 0)
        return _statement
    }

    /**
     * Keeps only link rows whose card's pack belongs to collectionId, and returns an open Cursor
     * that the caller must close.
     */
    public override fun getAllExportByCollection(collectionId: Int): Cursor {
        val _sql: String = "SELECT * FROM db_media_link_card WHERE cardId IN (SELECT uid FROM db_card WHERE pack IN (SELECT uid FROM db_pack WHERE collection=?))"
        val _statement: RoomSQLiteQuery = acquire(_sql, 1)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, collectionId.toLong())
        val _result: Cursor = __db.query(_statement)
        return _result
    }

    /**
     * Deletes every row for the pair, so duplicate links go together; a pair that does not exist
     * changes nothing.
     */
    public override fun deleteMediaLinkCard(fileId: Int, cardId: Int): Unit = performBlocking(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM db_media_link_card WHERE fileId=? AND cardId=?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, fileId.toLong())
            _argIndex = 2
            _stmt.bindLong(_argIndex, cardId.toLong())
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public companion object {
        /**
         * No type converters are needed because all three columns are plain integers.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
