package de.selvilio.rbv.db

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/**
 * API for accessing {@link DbTag} objects from RoomDB.
 * @see DbTag for details on the data model.
 */
@Dao
interface TagDao {

	@Query("SELECT * FROM db_tag WHERE tag_name=:tagName LIMIT 1")
	fun getOneByName(tagName: String): DbTag?

	@Query("SELECT * FROM db_tag")
	fun getAllExport(): Cursor

	// The tags that cards of the collection carry
	@Query("SELECT * FROM db_tag WHERE uid IN (SELECT tagId FROM db_tag_link_card WHERE cardId IN (SELECT uid FROM db_card WHERE pack IN (SELECT uid FROM db_pack WHERE collection=:collectionId)))")
	fun getAllExportByCollection(collectionId: Int): Cursor

	@Insert
	fun insert(tag: DbTag): Long

}
