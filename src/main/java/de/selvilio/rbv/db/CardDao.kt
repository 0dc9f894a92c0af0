/*
 * Room DAO for db_card. Most list queries append WHERE or JOIN clauses to WITH_META, so every
 * CardWithMeta row gets packColor and tagNames from correlated subqueries run per card. The export
 * and count queries read the bare table instead. Rows are plain data: insert and update go through
 * Room's entity mapping on DbCard, keyed by uid.
 */
package de.selvilio.rbv.db

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

// A card with the colors of its pack and its tags' emojis, then their names
private const val WITH_META = "SELECT db_card.*, (SELECT colors FROM db_pack WHERE uid=db_card.pack) AS packColor, (SELECT (CASE WHEN group_concat(NULLIF(emoji,''),' ') IS NOT NULL THEN group_concat(NULLIF(emoji,''),' ') ELSE '' END || ' ' || group_concat(tag_name,' ')) FROM db_tag WHERE db_tag.uid IN (SELECT tagId FROM db_tag_link_card WHERE cardId=db_card.uid)) AS tagNames FROM db_card"

/**
 * API for accessing {@link DbCard} objects from RoomDB.
 * @see DbCard for details on the data model.
 */
@Dao
interface CardDao {

	/**
	 * Returns every card, in no stated order. Example of tagNames: tags ("🍎", "fruit") and ("",
	 * "red") give "🍎 fruit red", because NULLIF drops the empty emoji. If no tag has an emoji, the
	 * result is " fruit red", with a leading space.
	 */
	@Query(WITH_META)
	fun getAllWithMeta(): List<CardWithMeta>

	/**
	 * Reaches a card through its pack's collection column, so cards of packs in other collections
	 * never match.
	 */
	@Query("$WITH_META WHERE pack IN (SELECT uid FROM db_pack WHERE collection=:collectionId)")
	fun getAllByCollectionWithMeta(collectionId: Int): List<CardWithMeta>

	/**
	 * The WHERE is appended to WITH_META's trailing "FROM db_card", so pack here is the card's own
	 * column.
	 */
	@Query("$WITH_META WHERE pack=:packId")
	fun getAllByPackWithMeta(packId: Int): List<CardWithMeta>

	// Each filter is switched off by its flag (allPacks, allTags) or on by it (filterProgress, filterRepetition)
	@Query("$WITH_META WHERE (:allPacks OR pack IN (:packIds)) AND (:allTags OR db_card.uid IN (SELECT cardId FROM db_tag_link_card WHERE tagId IN (:tagIds))) AND (NOT :filterProgress OR (CASE WHEN :progressGreater THEN known >= :progressThreshold ELSE known <= :progressThreshold END)) AND (NOT :filterRepetition OR (CASE WHEN :repetitionOlder THEN last_repetition < :date ELSE last_repetition >= :date END))")
	fun getAllFilteredWithMeta(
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
	): List<CardWithMeta>

	/**
	 * uid is written as db_card.uid because the joined link table has its own uid column. The join
	 * yields one row per link row of the file.
	 */
	@Query("$WITH_META INNER JOIN db_media_link_card ON db_card.uid = db_media_link_card.cardId WHERE db_media_link_card.fileId=:fileId")
	fun getAllByMedia(fileId: Int): List<CardWithMeta>

	/**
	 * Raw rows with the database column names (last_repetition, count_repetitions), which Importer
	 * reads back by those names. The caller owns the cursor and must close it.
	 */
	@Query("SELECT * FROM db_card WHERE pack IN (SELECT uid FROM db_pack WHERE collection=:collectionId)")
	fun getAllExportByCollection(collectionId: Int): Cursor

	/**
	 * Null when no card has this uid.
	 */
	@Query("SELECT * FROM db_card WHERE uid=:cardId LIMIT 1")
	fun getOne(cardId: Int): DbCard?

	@Query("$WITH_META WHERE db_card.uid=:cardId LIMIT 1")
	fun getOneWithMeta(cardId: Int): CardWithMeta?

	@Query("SELECT uid FROM db_card WHERE pack=:packId AND front=:front AND back=:back AND notes=:notes LIMIT 1")
	fun getOneIdByPackAndFrontAndBackAndNotes(packId: Int, front: String, back: String, notes: String): Int?

	@Query("SELECT EXISTS (SELECT 1 FROM db_card LIMIT 1)")
	fun hasCards(): Boolean

	/**
	 * Counts every card, in every pack and collection.
	 */
	@Query("SELECT COUNT(*) FROM db_card")
	fun countCards(): Int

	/**
	 * Like getAllByCollectionWithMeta, goes through db_pack.collection; 0 for an empty or unknown
	 * collection.
	 */
	@Query("SELECT COUNT(*) FROM db_card WHERE pack IN (SELECT uid FROM db_pack WHERE collection=:collectionId)")
	fun countCardsInCollection(collectionId: Int): Int

	/**
	 * 0 when the pack has no cards or doesn't exist.
	 */
	@Query("SELECT COUNT(*) FROM db_card WHERE pack=:packId")
	fun countCardsInPack(packId: Int): Int

	// Add a card to the database, returns its ID
	@Insert
	fun insert(card: DbCard): Long

	/**
	 * Room matches the row by uid; if no row has that uid, nothing changes.
	 */
	@Update
	fun update(card: DbCard)

	/**
	 * Removes the db_card row with this uid.
	 */
	@Delete
	fun delete(card: DbCard)

}
