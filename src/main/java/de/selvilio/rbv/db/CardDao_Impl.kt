/*
 * Implements CardDao on a Room database by running SQL against the `db_card` table and the related
 * pack, tag, tag-link and media-link tables. Writes go through three adapters built once in init,
 * each holding its SQL and its binding order, and each write runs in a transaction. Reads run
 * inside performBlocking on a connection: they prepare a statement, bind arguments by position,
 * step through the rows, map columns by name into DbCard, optionally wrap each card in
 * CardWithMeta with pack colour and tag text, and close the statement in finally. The filtered
 * query builds its SQL on every call, because its IN lists vary in length and so shift every later
 * argument position. The export method instead returns an open Cursor through the older query API,
 * so that Cursor's lifetime is the caller's to manage.
 */
package de.selvilio.rbv.db

import android.database.Cursor
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
public class CardDao_Impl(
  __db: RoomDatabase,
) : CardDao {
  /**
   * The database that every adapter call and query in this class runs against; it is assigned once
   * in init and never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Inserts a whole card row; it is reused for every insert, with the connection passed in on each
   * call.
   */
  private val __insertAdapterOfDbCard: EntityInsertAdapter<DbCard>

  /**
   * Deletes a card row, matching it by uid alone.
   */
  private val __deleteAdapterOfDbCard: EntityDeleteOrUpdateAdapter<DbCard>

  /**
   * Rewrites every column of a card row, matching it by uid.
   */
  private val __updateAdapterOfDbCard: EntityDeleteOrUpdateAdapter<DbCard>

  /**
   * The adapters hold only SQL text and binding logic, so they can be built here before any
   * connection exists; the connection is supplied later by performBlocking.
   */
  init {
    this.__db = __db
    // A uid of 0 is bound as NULL by nullif, so SQLite chooses the key if uid is the table's
    // integer primary key. Any other uid is inserted exactly as given, and under OR ABORT a clash
    // with an existing row fails the statement instead of replacing that row.
    this.__insertAdapterOfDbCard = object : EntityInsertAdapter<DbCard>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `db_card` (`uid`,`front`,`back`,`pack`,`known`,`date`,`notes`,`last_repetition`,`count_repetitions`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      // The binding positions must follow the column list in createQuery exactly: uid at 1, front
      // at 2, and so on up to count_repetitions at 9. Reordering either side would silently store
      // values in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: DbCard) {
        statement.bindLong(1, entity.uid.toLong())
        statement.bindText(2, entity.front)
        statement.bindText(3, entity.back)
        statement.bindLong(4, entity.pack.toLong())
        statement.bindLong(5, entity.known.toLong())
        statement.bindLong(6, entity.date)
        statement.bindText(7, entity.notes)
        statement.bindLong(8, entity.lastRepetition)
        statement.bindLong(9, entity.countRepetitions.toLong())
      }
    }
    this.__deleteAdapterOfDbCard = object : EntityDeleteOrUpdateAdapter<DbCard>() {
      // Only the uid of the passed card matters; its other fields are ignored. If no row has that
      // uid, nothing is deleted.
      protected override fun createQuery(): String = "DELETE FROM `db_card` WHERE `uid` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: DbCard) {
        statement.bindLong(1, entity.uid.toLong())
      }
    }
    this.__updateAdapterOfDbCard = object : EntityDeleteOrUpdateAdapter<DbCard>() {
      // This statement has ten placeholders. The first nine set every column, including uid
      // itself, and the tenth selects the row through the WHERE clause.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `db_card` SET `uid` = ?,`front` = ?,`back` = ?,`pack` = ?,`known` = ?,`date` = ?,`notes` = ?,`last_repetition` = ?,`count_repetitions` = ? WHERE `uid` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: DbCard) {
        statement.bindLong(1, entity.uid.toLong())
        statement.bindText(2, entity.front)
        statement.bindText(3, entity.back)
        statement.bindLong(4, entity.pack.toLong())
        statement.bindLong(5, entity.known.toLong())
        statement.bindLong(6, entity.date)
        statement.bindText(7, entity.notes)
        statement.bindLong(8, entity.lastRepetition)
        statement.bindLong(9, entity.countRepetitions.toLong())
        // Both position 1 and position 10 take the entity's uid, so this path never changes a
        // card's key; it can only overwrite the other columns of the row that already has that
        // uid.
        statement.bindLong(10, entity.uid.toLong())
      }
    }
  }

  /**
   * Delegates to the private query so the interface method and the SQL mapping stay separate.
   */
  public override fun getAllWithMeta(): List<CardWithMeta> = _privateGetAllWithMeta()

  /**
   * The flags passed to performBlocking are read-only false and in-transaction true.
   * insertAndReturnId returns the rowid of the new row, which for a uid of 0 is the key SQLite
   * chose.
   */
  public override fun insert(card: DbCard): Long = performBlocking(__db, false, true) { _connection ->
    return@performBlocking __insertAdapterOfDbCard.insertAndReturnId(_connection, card)
  }

  /**
   * The affected-row count returned by handle is discarded, so deleting a card that no longer
   * exists finishes quietly.
   */
  public override fun delete(card: DbCard) {
    performBlocking(__db, false, true) { _connection ->
      __deleteAdapterOfDbCard.handle(_connection, card)
    }
  }

  /**
   * As with delete, a card whose uid has no row changes nothing and raises no error; the row count
   * is dropped.
   */
  public override fun update(card: DbCard) {
    performBlocking(__db, false, true) { _connection ->
      __updateAdapterOfDbCard.handle(_connection, card)
    }
  }

  /**
   * EXISTS always yields exactly one row holding 0 or 1, and LIMIT 1 lets the inner scan stop at
   * the first card. Reads pass read-only true and in-transaction false to performBlocking.
   */
  public override fun hasCards(): Boolean {
    val _sql: String = "SELECT EXISTS (SELECT 1 FROM db_card LIMIT 1)"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Boolean
        // The false branch covers a statement that returns no row; the only value tested is
        // whether the column is non-zero.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) always returns one row, so the zero branch below applies only if the step fails to
   * produce that row. The count is read as a Long and narrowed to Int.
   */
  public override fun countCards(): Int {
    val _sql: String = "SELECT COUNT(*) FROM db_card"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun countCardsInCollection(collectionId: Int): Int {
    // The count covers only cards whose pack appears in `db_pack` with the given collection; a
    // card whose pack id has no `db_pack` row is never counted here.
    val _sql: String = "SELECT COUNT(*) FROM db_card WHERE pack IN (SELECT uid FROM db_pack WHERE collection=?)"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, collectionId.toLong())
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun countCardsInPack(packId: Int): Int {
    // A single argument, the pack id, is bound at position 1; a pack with no cards yields 0.
    val _sql: String = "SELECT COUNT(*) FROM db_card WHERE pack=?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, packId.toLong())
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every card with two derived values. packColor is the `colors` of the card's pack.
   * tagNames is built from the tags linked to the card: the non-empty emojis joined by spaces,
   * then a space, then the tag names joined by spaces. For example, tags (emoji "E", name "verbs")
   * and (emoji "", name "food") give "E verbs food". With no emojis the CASE yields '', so the
   * text starts with a space: " verbs food". With no linked tags at all, group_concat(tag_name) is
   * NULL and the whole concatenation becomes NULL. The order inside group_concat is not fixed by
   * the query.
   */
  private fun _privateGetAllWithMeta(): List<CardWithMeta> {
    val _sql: String = "SELECT db_card.*, (SELECT colors FROM db_pack WHERE uid=db_card.pack) AS packColor, (SELECT (CASE WHEN group_concat(NULLIF(emoji,''),' ') IS NOT NULL THEN group_concat(NULLIF(emoji,''),' ') ELSE '' END || ' ' || group_concat(tag_name,' ')) FROM db_tag WHERE db_tag.uid IN (SELECT tagId FROM db_tag_link_card WHERE cardId=db_card.uid)) AS tagNames FROM db_card"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
        // throws if a name is absent, so renaming a column or alias in the SQL must be matched
        // here.
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfFront: Int = getColumnIndexOrThrow(_stmt, "front")
        val _columnIndexOfBack: Int = getColumnIndexOrThrow(_stmt, "back")
        val _columnIndexOfPack: Int = getColumnIndexOrThrow(_stmt, "pack")
        val _columnIndexOfKnown: Int = getColumnIndexOrThrow(_stmt, "known")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfLastRepetition: Int = getColumnIndexOrThrow(_stmt, "last_repetition")
        val _columnIndexOfCountRepetitions: Int = getColumnIndexOrThrow(_stmt, "count_repetitions")
        val _columnIndexOfPackColor: Int = getColumnIndexOrThrow(_stmt, "packColor")
        val _columnIndexOfTagNames: Int = getColumnIndexOrThrow(_stmt, "tagNames")
        val _result: MutableList<CardWithMeta> = mutableListOf<CardWithMeta>()
        // Each step advances to the next row; an empty table leaves the loop at once and returns
        // an empty list.
        while (_stmt.step()) {
          val _item: CardWithMeta
          val _tmpCard: DbCard
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpFront: String
          _tmpFront = _stmt.getText(_columnIndexOfFront)
          val _tmpBack: String
          _tmpBack = _stmt.getText(_columnIndexOfBack)
          val _tmpPack: Int
          _tmpPack = _stmt.getLong(_columnIndexOfPack).toInt()
          val _tmpKnown: Int
          _tmpKnown = _stmt.getLong(_columnIndexOfKnown).toInt()
          val _tmpDate: Long
          _tmpDate = _stmt.getLong(_columnIndexOfDate)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpLastRepetition: Long
          _tmpLastRepetition = _stmt.getLong(_columnIndexOfLastRepetition)
          val _tmpCountRepetitions: Int
          _tmpCountRepetitions = _stmt.getLong(_columnIndexOfCountRepetitions).toInt()
          // The DbCard constructor takes its fields positionally, in the same order as the table
          // columns.
          _tmpCard = DbCard(_tmpUid, _tmpFront, _tmpBack, _tmpPack, _tmpKnown, _tmpDate, _tmpNotes,
              _tmpLastRepetition, _tmpCountRepetitions)
          // CardWithMeta is built empty and then filled through setters. The pack colour and tag
          // text come from the subquery aliases, not from `db_card`.
          _item = CardWithMeta()
          val _tmpPackColor: Int
          _tmpPackColor = _stmt.getLong(_columnIndexOfPackColor).toInt()
          _item.setPackColor(_tmpPackColor)
          // tagNames is NULL exactly when the card has no linked tags (see the concatenation
          // above), and that case is kept as a Kotlin null.
          if (_stmt.isNull(_columnIndexOfTagNames)) {
            _item.tagNames = null
          } else {
            _item.tagNames = _stmt.getText(_columnIndexOfTagNames)
          }
          // The card is attached last, after its derived fields; each row produces one new
          // CardWithMeta and one new DbCard.
          _item.setCard(_tmpCard)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllByCollectionWithMeta(collectionId: Int): List<CardWithMeta> {
    // This is the same projection as the full list, narrowed to cards whose pack belongs to the
    // given collection through `db_pack`.
    val _sql: String = "SELECT db_card.*, (SELECT colors FROM db_pack WHERE uid=db_card.pack) AS packColor, (SELECT (CASE WHEN group_concat(NULLIF(emoji,''),' ') IS NOT NULL THEN group_concat(NULLIF(emoji,''),' ') ELSE '' END || ' ' || group_concat(tag_name,' ')) FROM db_tag WHERE db_tag.uid IN (SELECT tagId FROM db_tag_link_card WHERE cardId=db_card.uid)) AS tagNames FROM db_card WHERE pack IN (SELECT uid FROM db_pack WHERE collection=?)"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The collection id is the only argument and fills the single placeholder in the trailing
        // subquery.
        _stmt.bindLong(_argIndex, collectionId.toLong())
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfFront: Int = getColumnIndexOrThrow(_stmt, "front")
        val _columnIndexOfBack: Int = getColumnIndexOrThrow(_stmt, "back")
        val _columnIndexOfPack: Int = getColumnIndexOrThrow(_stmt, "pack")
        val _columnIndexOfKnown: Int = getColumnIndexOrThrow(_stmt, "known")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfLastRepetition: Int = getColumnIndexOrThrow(_stmt, "last_repetition")
        val _columnIndexOfCountRepetitions: Int = getColumnIndexOrThrow(_stmt, "count_repetitions")
        val _columnIndexOfPackColor: Int = getColumnIndexOrThrow(_stmt, "packColor")
        val _columnIndexOfTagNames: Int = getColumnIndexOrThrow(_stmt, "tagNames")
        val _result: MutableList<CardWithMeta> = mutableListOf<CardWithMeta>()
        // The row mapping is identical to the unfiltered query; a collection with no packs or no
        // cards gives an empty list.
        while (_stmt.step()) {
          val _item: CardWithMeta
          val _tmpCard: DbCard
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpFront: String
          _tmpFront = _stmt.getText(_columnIndexOfFront)
          val _tmpBack: String
          _tmpBack = _stmt.getText(_columnIndexOfBack)
          val _tmpPack: Int
          _tmpPack = _stmt.getLong(_columnIndexOfPack).toInt()
          val _tmpKnown: Int
          _tmpKnown = _stmt.getLong(_columnIndexOfKnown).toInt()
          val _tmpDate: Long
          _tmpDate = _stmt.getLong(_columnIndexOfDate)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpLastRepetition: Long
          _tmpLastRepetition = _stmt.getLong(_columnIndexOfLastRepetition)
          val _tmpCountRepetitions: Int
          _tmpCountRepetitions = _stmt.getLong(_columnIndexOfCountRepetitions).toInt()
          _tmpCard = DbCard(_tmpUid, _tmpFront, _tmpBack, _tmpPack, _tmpKnown, _tmpDate, _tmpNotes,
              _tmpLastRepetition, _tmpCountRepetitions)
          _item = CardWithMeta()
          val _tmpPackColor: Int
          _tmpPackColor = _stmt.getLong(_columnIndexOfPackColor).toInt()
          _item.setPackColor(_tmpPackColor)
          if (_stmt.isNull(_columnIndexOfTagNames)) {
            _item.tagNames = null
          } else {
            _item.tagNames = _stmt.getText(_columnIndexOfTagNames)
          }
          _item.setCard(_tmpCard)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllByPackWithMeta(packId: Int): List<CardWithMeta> {
    // This is the same projection as the full list, narrowed by the card's own pack column.
    val _sql: String = "SELECT db_card.*, (SELECT colors FROM db_pack WHERE uid=db_card.pack) AS packColor, (SELECT (CASE WHEN group_concat(NULLIF(emoji,''),' ') IS NOT NULL THEN group_concat(NULLIF(emoji,''),' ') ELSE '' END || ' ' || group_concat(tag_name,' ')) FROM db_tag WHERE db_tag.uid IN (SELECT tagId FROM db_tag_link_card WHERE cardId=db_card.uid)) AS tagNames FROM db_card WHERE pack=?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The pack id fills the single placeholder at the end of the WHERE clause.
        _stmt.bindLong(_argIndex, packId.toLong())
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfFront: Int = getColumnIndexOrThrow(_stmt, "front")
        val _columnIndexOfBack: Int = getColumnIndexOrThrow(_stmt, "back")
        val _columnIndexOfPack: Int = getColumnIndexOrThrow(_stmt, "pack")
        val _columnIndexOfKnown: Int = getColumnIndexOrThrow(_stmt, "known")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfLastRepetition: Int = getColumnIndexOrThrow(_stmt, "last_repetition")
        val _columnIndexOfCountRepetitions: Int = getColumnIndexOrThrow(_stmt, "count_repetitions")
        val _columnIndexOfPackColor: Int = getColumnIndexOrThrow(_stmt, "packColor")
        val _columnIndexOfTagNames: Int = getColumnIndexOrThrow(_stmt, "tagNames")
        val _result: MutableList<CardWithMeta> = mutableListOf<CardWithMeta>()
        // The row mapping is identical to the other list queries; an unknown pack id simply
        // returns an empty list.
        while (_stmt.step()) {
          val _item: CardWithMeta
          val _tmpCard: DbCard
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpFront: String
          _tmpFront = _stmt.getText(_columnIndexOfFront)
          val _tmpBack: String
          _tmpBack = _stmt.getText(_columnIndexOfBack)
          val _tmpPack: Int
          _tmpPack = _stmt.getLong(_columnIndexOfPack).toInt()
          val _tmpKnown: Int
          _tmpKnown = _stmt.getLong(_columnIndexOfKnown).toInt()
          val _tmpDate: Long
          _tmpDate = _stmt.getLong(_columnIndexOfDate)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpLastRepetition: Long
          _tmpLastRepetition = _stmt.getLong(_columnIndexOfLastRepetition)
          val _tmpCountRepetitions: Int
          _tmpCountRepetitions = _stmt.getLong(_columnIndexOfCountRepetitions).toInt()
          _tmpCard = DbCard(_tmpUid, _tmpFront, _tmpBack, _tmpPack, _tmpKnown, _tmpDate, _tmpNotes,
              _tmpLastRepetition, _tmpCountRepetitions)
          _item = CardWithMeta()
          val _tmpPackColor: Int
          _tmpPackColor = _stmt.getLong(_columnIndexOfPackColor).toInt()
          _item.setPackColor(_tmpPackColor)
          if (_stmt.isNull(_columnIndexOfTagNames)) {
            _item.tagNames = null
          } else {
            _item.tagNames = _stmt.getText(_columnIndexOfTagNames)
          }
          _item.setCard(_tmpCard)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Applies four independent filters joined by AND, each switched by its own flag. Packs:
   * allPacks, or pack in packIds. Tags: allTags, or the card is linked to any id in tagIds.
   * Progress: when filterProgress is set, known must be at least progressThreshold if
   * progressGreater is true, or at most progressThreshold otherwise. Repetition: when
   * filterRepetition is set, last_repetition must be before date if repetitionOlder is true, or at
   * or after date otherwise. Booleans are bound as 1 or 0, so each flag acts directly as an SQL
   * truth value.
   */
  public override fun getAllFilteredWithMeta(
    allPacks: Boolean,
    packIds: List<Int>,
    allTags: Boolean,
    tagIds: List<Int>,
    filterProgress: Boolean,
    progressGreater: Boolean,
    progressThreshold: Int,
    filterRepetition: Boolean,
    repetitionOlder: Boolean,
    date: Long,
  ): List<CardWithMeta> {
    // The SQL is assembled per call because the number of placeholders in each IN list depends on
    // the list sizes passed in.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT db_card.*, (SELECT colors FROM db_pack WHERE uid=db_card.pack) AS packColor, (SELECT (CASE WHEN group_concat(NULLIF(emoji,''),' ') IS NOT NULL THEN group_concat(NULLIF(emoji,''),' ') ELSE '' END || ' ' || group_concat(tag_name,' ')) FROM db_tag WHERE db_tag.uid IN (SELECT tagId FROM db_tag_link_card WHERE cardId=db_card.uid)) AS tagNames FROM db_card WHERE (")
    _stringBuilder.append("?")
    _stringBuilder.append(" OR pack IN (")
    val _inputSize: Int = packIds.size
    // appendPlaceholders writes one "?" per list element, comma-separated. An empty packIds gives
    // "pack IN ()", which SQLite treats as false, so with allPacks false and no ids no card
    // matches.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")) AND (")
    _stringBuilder.append("?")
    _stringBuilder.append(" OR db_card.uid IN (SELECT cardId FROM db_tag_link_card WHERE tagId IN (")
    val _inputSize_1: Int = tagIds.size
    // The same rule holds for tags: an empty tagIds with allTags false excludes every card.
    appendPlaceholders(_stringBuilder, _inputSize_1)
    // With "NOT ?", a filterProgress of 0 makes the whole clause true, so the progress CASE is
    // never consulted.
    _stringBuilder.append("))) AND (NOT ")
    _stringBuilder.append("?")
    _stringBuilder.append(" OR (CASE WHEN ")
    _stringBuilder.append("?")
    _stringBuilder.append(" THEN known >= ")
    _stringBuilder.append("?")
    _stringBuilder.append(" ELSE known <= ")
    _stringBuilder.append("?")
    _stringBuilder.append(" END)) AND (NOT ")
    _stringBuilder.append("?")
    _stringBuilder.append(" OR (CASE WHEN ")
    _stringBuilder.append("?")
    _stringBuilder.append(" THEN last_repetition < ")
    _stringBuilder.append("?")
    _stringBuilder.append(" ELSE last_repetition >= ")
    _stringBuilder.append("?")
    _stringBuilder.append(" END))")
    // The finished statement has 10 fixed placeholders plus one per element of packIds and of
    // tagIds.
    val _sql: String = _stringBuilder.toString()
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Argument positions after each IN list shift by the sizes of packIds and tagIds
        var _argIndex: Int = 1
        // Worked positions for packIds [4, 7] and tagIds [2]: 1 allPacks, 2 to 3 the packs, 4
        // allTags, 5 the tag, 6 filterProgress, 7 progressGreater, 8 and 9 the threshold, 10
        // filterRepetition, 11 repetitionOlder, 12 and 13 the date, for 13 in total.
        val _tmp: Int = if (allPacks) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        for (_item: Int in packIds) {
          _stmt.bindLong(_argIndex, _item.toLong())
          _argIndex++
        }
        // Position 1 plus the packIds slots comes before this flag, so it lands at 2 plus the pack
        // count, for example 4 when there are two packs.
        _argIndex = 2 + _inputSize
        val _tmp_1: Int = if (allTags) 1 else 0
        _stmt.bindLong(_argIndex, _tmp_1.toLong())
        _argIndex = 3 + _inputSize
        for (_item_1: Int in tagIds) {
          _stmt.bindLong(_argIndex, _item_1.toLong())
          _argIndex++
        }
        // From here on every position is offset by both list sizes. Adding a placeholder earlier
        // in the SQL would require raising every later constant.
        _argIndex = 3 + _inputSize + _inputSize_1
        val _tmp_2: Int = if (filterProgress) 1 else 0
        _stmt.bindLong(_argIndex, _tmp_2.toLong())
        _argIndex = 4 + _inputSize + _inputSize_1
        val _tmp_3: Int = if (progressGreater) 1 else 0
        _stmt.bindLong(_argIndex, _tmp_3.toLong())
        _argIndex = 5 + _inputSize + _inputSize_1
        // The threshold is bound twice because each CASE branch has its own placeholder; only the
        // branch chosen by progressGreater is evaluated for a row.
        _stmt.bindLong(_argIndex, progressThreshold.toLong())
        _argIndex = 6 + _inputSize + _inputSize_1
        _stmt.bindLong(_argIndex, progressThreshold.toLong())
        _argIndex = 7 + _inputSize + _inputSize_1
        val _tmp_4: Int = if (filterRepetition) 1 else 0
        _stmt.bindLong(_argIndex, _tmp_4.toLong())
        _argIndex = 8 + _inputSize + _inputSize_1
        val _tmp_5: Int = if (repetitionOlder) 1 else 0
        _stmt.bindLong(_argIndex, _tmp_5.toLong())
        _argIndex = 9 + _inputSize + _inputSize_1
        // The date is bound twice for the same reason. A last_repetition equal to date is kept
        // only when repetitionOlder is false, since that branch uses >= and the other uses strict
        // <.
        _stmt.bindLong(_argIndex, date)
        _argIndex = 10 + _inputSize + _inputSize_1
        _stmt.bindLong(_argIndex, date)
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfFront: Int = getColumnIndexOrThrow(_stmt, "front")
        val _columnIndexOfBack: Int = getColumnIndexOrThrow(_stmt, "back")
        val _columnIndexOfPack: Int = getColumnIndexOrThrow(_stmt, "pack")
        val _columnIndexOfKnown: Int = getColumnIndexOrThrow(_stmt, "known")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfLastRepetition: Int = getColumnIndexOrThrow(_stmt, "last_repetition")
        val _columnIndexOfCountRepetitions: Int = getColumnIndexOrThrow(_stmt, "count_repetitions")
        val _columnIndexOfPackColor: Int = getColumnIndexOrThrow(_stmt, "packColor")
        val _columnIndexOfTagNames: Int = getColumnIndexOrThrow(_stmt, "tagNames")
        val _result: MutableList<CardWithMeta> = mutableListOf<CardWithMeta>()
        // Rows are mapped exactly as in the other CardWithMeta queries. The loop variable is named
        // _item_2 because _item and _item_1 were already used by the binding loops above.
        while (_stmt.step()) {
          val _item_2: CardWithMeta
          val _tmpCard: DbCard
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpFront: String
          _tmpFront = _stmt.getText(_columnIndexOfFront)
          val _tmpBack: String
          _tmpBack = _stmt.getText(_columnIndexOfBack)
          val _tmpPack: Int
          _tmpPack = _stmt.getLong(_columnIndexOfPack).toInt()
          val _tmpKnown: Int
          _tmpKnown = _stmt.getLong(_columnIndexOfKnown).toInt()
          val _tmpDate: Long
          _tmpDate = _stmt.getLong(_columnIndexOfDate)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpLastRepetition: Long
          _tmpLastRepetition = _stmt.getLong(_columnIndexOfLastRepetition)
          val _tmpCountRepetitions: Int
          _tmpCountRepetitions = _stmt.getLong(_columnIndexOfCountRepetitions).toInt()
          _tmpCard = DbCard(_tmpUid, _tmpFront, _tmpBack, _tmpPack, _tmpKnown, _tmpDate, _tmpNotes,
              _tmpLastRepetition, _tmpCountRepetitions)
          _item_2 = CardWithMeta()
          val _tmpPackColor: Int
          _tmpPackColor = _stmt.getLong(_columnIndexOfPackColor).toInt()
          _item_2.setPackColor(_tmpPackColor)
          if (_stmt.isNull(_columnIndexOfTagNames)) {
            _item_2.tagNames = null
          } else {
            _item_2.tagNames = _stmt.getText(_columnIndexOfTagNames)
          }
          _item_2.setCard(_tmpCard)
          _result.add(_item_2)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllByMedia(fileId: Int): List<CardWithMeta> {
    // The inner join keeps only cards linked to the file. Only `db_card.*` and the two aliases are
    // selected, so the lookup of "uid" by name is not confused by columns of the link table. A
    // card linked to the same file by more than one link row appears once per link.
    val _sql: String = "SELECT db_card.*, (SELECT colors FROM db_pack WHERE uid=db_card.pack) AS packColor, (SELECT (CASE WHEN group_concat(NULLIF(emoji,''),' ') IS NOT NULL THEN group_concat(NULLIF(emoji,''),' ') ELSE '' END || ' ' || group_concat(tag_name,' ')) FROM db_tag WHERE db_tag.uid IN (SELECT tagId FROM db_tag_link_card WHERE cardId=db_card.uid)) AS tagNames FROM db_card INNER JOIN db_media_link_card ON db_card.uid = db_media_link_card.cardId WHERE db_media_link_card.fileId=?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The file id fills the single placeholder in the join's WHERE clause.
        _stmt.bindLong(_argIndex, fileId.toLong())
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfFront: Int = getColumnIndexOrThrow(_stmt, "front")
        val _columnIndexOfBack: Int = getColumnIndexOrThrow(_stmt, "back")
        val _columnIndexOfPack: Int = getColumnIndexOrThrow(_stmt, "pack")
        val _columnIndexOfKnown: Int = getColumnIndexOrThrow(_stmt, "known")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfLastRepetition: Int = getColumnIndexOrThrow(_stmt, "last_repetition")
        val _columnIndexOfCountRepetitions: Int = getColumnIndexOrThrow(_stmt, "count_repetitions")
        val _columnIndexOfPackColor: Int = getColumnIndexOrThrow(_stmt, "packColor")
        val _columnIndexOfTagNames: Int = getColumnIndexOrThrow(_stmt, "tagNames")
        val _result: MutableList<CardWithMeta> = mutableListOf<CardWithMeta>()
        // The row mapping is identical to the other CardWithMeta queries; a file with no linked
        // cards yields an empty list.
        while (_stmt.step()) {
          val _item: CardWithMeta
          val _tmpCard: DbCard
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpFront: String
          _tmpFront = _stmt.getText(_columnIndexOfFront)
          val _tmpBack: String
          _tmpBack = _stmt.getText(_columnIndexOfBack)
          val _tmpPack: Int
          _tmpPack = _stmt.getLong(_columnIndexOfPack).toInt()
          val _tmpKnown: Int
          _tmpKnown = _stmt.getLong(_columnIndexOfKnown).toInt()
          val _tmpDate: Long
          _tmpDate = _stmt.getLong(_columnIndexOfDate)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpLastRepetition: Long
          _tmpLastRepetition = _stmt.getLong(_columnIndexOfLastRepetition)
          val _tmpCountRepetitions: Int
          _tmpCountRepetitions = _stmt.getLong(_columnIndexOfCountRepetitions).toInt()
          _tmpCard = DbCard(_tmpUid, _tmpFront, _tmpBack, _tmpPack, _tmpKnown, _tmpDate, _tmpNotes,
              _tmpLastRepetition, _tmpCountRepetitions)
          _item = CardWithMeta()
          val _tmpPackColor: Int
          _tmpPackColor = _stmt.getLong(_columnIndexOfPackColor).toInt()
          _item.setPackColor(_tmpPackColor)
          if (_stmt.isNull(_columnIndexOfTagNames)) {
            _item.tagNames = null
          } else {
            _item.tagNames = _stmt.getText(_columnIndexOfTagNames)
          }
          _item.setCard(_tmpCard)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Unlike the other reads, this one does not use performBlocking and returns a live Cursor over
   * the raw card columns of one collection. The caller reads the columns from it and must close
   * it.
   */
  public override fun getAllExportByCollection(collectionId: Int): Cursor {
    val _sql: String = "SELECT * FROM db_card WHERE pack IN (SELECT uid FROM db_pack WHERE collection=?)"
    // acquire reserves a query object with one argument slot, matching the single placeholder
    // bound below.
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, collectionId.toLong())
    return __db.query(_statement)
  }

  /**
   * Reads a card by key without the pack or tag extras. It returns null when no row has that uid,
   * and LIMIT 1 stops the scan after the first match.
   */
  public override fun getOne(cardId: Int): DbCard? {
    val _sql: String = "SELECT * FROM db_card WHERE uid=? LIMIT 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cardId.toLong())
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfFront: Int = getColumnIndexOrThrow(_stmt, "front")
        val _columnIndexOfBack: Int = getColumnIndexOrThrow(_stmt, "back")
        val _columnIndexOfPack: Int = getColumnIndexOrThrow(_stmt, "pack")
        val _columnIndexOfKnown: Int = getColumnIndexOrThrow(_stmt, "known")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfLastRepetition: Int = getColumnIndexOrThrow(_stmt, "last_repetition")
        val _columnIndexOfCountRepetitions: Int = getColumnIndexOrThrow(_stmt, "count_repetitions")
        val _result: DbCard?
        if (_stmt.step()) {
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpFront: String
          _tmpFront = _stmt.getText(_columnIndexOfFront)
          val _tmpBack: String
          _tmpBack = _stmt.getText(_columnIndexOfBack)
          val _tmpPack: Int
          _tmpPack = _stmt.getLong(_columnIndexOfPack).toInt()
          val _tmpKnown: Int
          _tmpKnown = _stmt.getLong(_columnIndexOfKnown).toInt()
          val _tmpDate: Long
          _tmpDate = _stmt.getLong(_columnIndexOfDate)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpLastRepetition: Long
          _tmpLastRepetition = _stmt.getLong(_columnIndexOfLastRepetition)
          val _tmpCountRepetitions: Int
          _tmpCountRepetitions = _stmt.getLong(_columnIndexOfCountRepetitions).toInt()
          _result = DbCard(_tmpUid, _tmpFront, _tmpBack, _tmpPack, _tmpKnown, _tmpDate, _tmpNotes,
              _tmpLastRepetition, _tmpCountRepetitions)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads one card by key together with its pack colour and tag text, using the same derived
   * columns as the list queries. It returns null when the uid is not found.
   */
  public override fun getOneWithMeta(cardId: Int): CardWithMeta? {
    val _sql: String = "SELECT db_card.*, (SELECT colors FROM db_pack WHERE uid=db_card.pack) AS packColor, (SELECT (CASE WHEN group_concat(NULLIF(emoji,''),' ') IS NOT NULL THEN group_concat(NULLIF(emoji,''),' ') ELSE '' END || ' ' || group_concat(tag_name,' ')) FROM db_tag WHERE db_tag.uid IN (SELECT tagId FROM db_tag_link_card WHERE cardId=db_card.uid)) AS tagNames FROM db_card WHERE db_card.uid=? LIMIT 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cardId.toLong())
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfFront: Int = getColumnIndexOrThrow(_stmt, "front")
        val _columnIndexOfBack: Int = getColumnIndexOrThrow(_stmt, "back")
        val _columnIndexOfPack: Int = getColumnIndexOrThrow(_stmt, "pack")
        val _columnIndexOfKnown: Int = getColumnIndexOrThrow(_stmt, "known")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfLastRepetition: Int = getColumnIndexOrThrow(_stmt, "last_repetition")
        val _columnIndexOfCountRepetitions: Int = getColumnIndexOrThrow(_stmt, "count_repetitions")
        val _columnIndexOfPackColor: Int = getColumnIndexOrThrow(_stmt, "packColor")
        val _columnIndexOfTagNames: Int = getColumnIndexOrThrow(_stmt, "tagNames")
        val _result: CardWithMeta?
        if (_stmt.step()) {
          val _tmpCard: DbCard
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpFront: String
          _tmpFront = _stmt.getText(_columnIndexOfFront)
          val _tmpBack: String
          _tmpBack = _stmt.getText(_columnIndexOfBack)
          val _tmpPack: Int
          _tmpPack = _stmt.getLong(_columnIndexOfPack).toInt()
          val _tmpKnown: Int
          _tmpKnown = _stmt.getLong(_columnIndexOfKnown).toInt()
          val _tmpDate: Long
          _tmpDate = _stmt.getLong(_columnIndexOfDate)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpLastRepetition: Long
          _tmpLastRepetition = _stmt.getLong(_columnIndexOfLastRepetition)
          val _tmpCountRepetitions: Int
          _tmpCountRepetitions = _stmt.getLong(_columnIndexOfCountRepetitions).toInt()
          _tmpCard = DbCard(_tmpUid, _tmpFront, _tmpBack, _tmpPack, _tmpKnown, _tmpDate, _tmpNotes,
              _tmpLastRepetition, _tmpCountRepetitions)
          _result = CardWithMeta()
          val _tmpPackColor: Int
          _tmpPackColor = _stmt.getLong(_columnIndexOfPackColor).toInt()
          _result.setPackColor(_tmpPackColor)
          if (_stmt.isNull(_columnIndexOfTagNames)) {
            _result.tagNames = null
          } else {
            _result.tagNames = _stmt.getText(_columnIndexOfTagNames)
          }
          _result.setCard(_tmpCard)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds the uid of a card whose pack, front, back and notes all equal the arguments, using =
   * comparisons. Any one differing field gives null, and of several matching rows only the first
   * stepped one is returned.
   */
  public override fun getOneIdByPackAndFrontAndBackAndNotes(
    packId: Int,
    front: String,
    back: String,
    notes: String,
  ): Int? {
    val _sql: String = "SELECT uid FROM db_card WHERE pack=? AND front=? AND back=? AND notes=? LIMIT 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The four arguments are bound at positions 1 to 4, in the order their placeholders appear
        // in the WHERE clause.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, packId.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, front)
        _argIndex = 3
        _stmt.bindText(_argIndex, back)
        _argIndex = 4
        _stmt.bindText(_argIndex, notes)
        val _result: Int?
        if (_stmt.step()) {
          val _tmp: Int
          // A NULL in the selected column also maps to a null result, so null means either no
          // matching row or a row whose uid column is NULL.
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _tmp = _stmt.getLong(0).toInt()
            _result = _tmp
          }
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports the type converters this DAO needs; the list is empty because every column maps
   * directly to a Long or String read.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
