/*
 * Room DAO for media rows and their card links. Lookups by name and by id serve the importer's
 * reuse of existing files. The export cursors feed ExportWork, which closes them.
 */
package de.selvilio.rbv.db

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/**
 * API for accessing {@link DbMedia} objects from RoomDB.
 * @see DbMedia for details on the data model.
 */
@Dao
interface MediaDao {

	/**
	 * SQLite matches table names case-insensitively, so db_media is DbMedia's DB_Media table.
	 * NOCASE sorts "b.png" right after "A.jpg".
	 */
	@Query("SELECT * FROM db_media ORDER BY file COLLATE NOCASE ASC")
	fun getAll(): List<DbMedia>

	/**
	 * Each file appears once, even when the card links it several times, since IN only tests
	 * membership.
	 */
	@Query("SELECT * FROM db_media WHERE db_media.uid IN (SELECT fileId FROM db_media_link_card WHERE cardId=:cardId) ORDER BY file COLLATE NOCASE ASC")
	fun getAllByCard(cardId: Int): List<DbMedia>

	/**
	 * Returns the first row whose name equals file exactly; null if there is none.
	 */
	@Query("SELECT * FROM db_media WHERE file=:file LIMIT 1")
	fun getSingleMedia(file: String): DbMedia?

	@Query("SELECT * FROM db_media WHERE uid=:fileId LIMIT 1")
	fun getSingleMedia(fileId: Int): DbMedia?

	@Query("SELECT EXISTS (SELECT 1 FROM db_media WHERE file=:file LIMIT 1)")
	fun existsMedia(file: String): Boolean

	/**
	 * True when at least one media row exists.
	 */
	@Query("SELECT EXISTS (SELECT 1 FROM db_media LIMIT 1)")
	fun hasMedia(): Boolean

	/**
	 * Every media row; the caller closes the cursor.
	 */
	@Query("SELECT * FROM db_media")
	fun getAllExport(): Cursor

	/**
	 * Files linked to any card of the collection's packs; a file shared by several such cards
	 * appears once.
	 */
	@Query("SELECT * FROM db_media WHERE uid IN (SELECT fileId FROM db_media_link_card WHERE cardId IN (SELECT uid FROM db_card WHERE pack IN (SELECT uid FROM db_pack WHERE collection=:collectionId)))")
	fun getAllExportByCollection(collectionId: Int): Cursor

	/**
	 * Returns the new row id.
	 */
	@Insert
	fun insert(media: DbMedia): Long

	/**
	 * Removes only this row; links that still name the id stay as they are.
	 */
	@Query("DELETE FROM db_media WHERE uid=:fileId")
	fun deleteMedia(fileId: Int)

	// Deletes those of the given files that no card links to, returns how many
	@Query("DELETE FROM db_media WHERE uid IN (:fileIds) AND NOT EXISTS (SELECT 1 FROM db_media_link_card WHERE db_media_link_card.fileId=db_media.uid)")
	fun deleteUnusedMedia(fileIds: List<Int>): Int

}
