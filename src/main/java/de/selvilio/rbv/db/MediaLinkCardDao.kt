/*
 * Declares the Room queries for db_media_link_card, which pairs a fileId with a cardId. Room
 * supplies the implementation, and the export methods return open Cursors that the caller must
 * close.
 */
package de.selvilio.rbv.db

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/**
 * API for accessing {@link DbMediaLinkCard} objects from RoomDB.
 * @see DbMediaLinkCard for details on the data model.
 */
@Dao
interface MediaLinkCardDao {

	@Insert
	fun insert(dbMediaLinkCard: DbMediaLinkCard): Long

	@Query("SELECT fileId FROM db_media_link_card WHERE cardId=:cardId")
	fun getAllMediaIdsByCard(cardId: Int): List<Int>

	/**
	 * DISTINCT drops repeats when several cards of the pack share a file; the query by card above
	 * keeps them.
	 */
	@Query("SELECT DISTINCT fileId FROM db_media_link_card WHERE cardId IN (SELECT uid FROM db_card WHERE pack=:packId)")
	fun getAllMediaIdsByPack(packId: Int): List<Int>

	@Query("SELECT EXISTS (SELECT 1 FROM db_media_link_card WHERE fileId=:fileId AND cardId=:cardId LIMIT 1)")
	fun existsMediaLinkCard(fileId: Int, cardId: Int): Boolean

	@Query("SELECT * FROM db_media_link_card")
	fun getAllExport(): Cursor

	@Query("SELECT * FROM db_media_link_card WHERE cardId IN (SELECT uid FROM db_card WHERE pack IN (SELECT uid FROM db_pack WHERE collection=:collectionId))")
	fun getAllExportByCollection(collectionId: Int): Cursor

	@Query("DELETE FROM db_media_link_card WHERE fileId=:fileId AND cardId=:cardId")
	fun deleteMediaLinkCard(fileId: Int, cardId: Int)

}
