package de.selvilio.rbv.db

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

/**
 * API for accessing {@link DbCollection} objects from RoomDB.
 * @see DbCollection for details on the data model.
 */
@Dao
interface CollectionDao {

	@Query("SELECT * FROM db_collection WHERE uid=:collectionId LIMIT 1")
	fun getOne(collectionId: Int): DbCollection?

	@Query("SELECT * FROM db_collection ORDER BY uid")
	fun getAll(): List<DbCollection>

	@Query("SELECT * FROM db_collection WHERE uid=:collectionId")
	fun getOneExport(collectionId: Int): Cursor

	@Insert
	fun insert(collection: DbCollection): Long

	@Update
	fun update(collection: DbCollection)

}
