package de.selvilio.rbv.db

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

/**
 * API for accessing {@link DbPack} objects from RoomDB.
 * @see DbPack for details on the data model.
 */
@Dao
interface PackDao {

	// Get a single pack
	@Query("SELECT * FROM db_pack WHERE uid LIKE :packId LIMIT 1")
	fun getOne(packId: Int): DbPack

	// Existence test
	@Query("SELECT EXISTS (SELECT 1 FROM db_pack WHERE uid LIKE :packId LIMIT 1)")
	fun existsPack(packId: Int): Boolean

	// Get all packs
	@Query("SELECT db_pack.*, COUNT(db_card.uid) as counter, db_collection.name AS collectionName FROM db_pack LEFT JOIN db_card on db_pack.uid=db_card.pack LEFT JOIN db_collection on db_pack.collection=db_collection.uid GROUP BY db_pack.uid")
	fun getAllWithMeta(): List<PackWithMeta>

	// Get all packs for a collection
	@Query("SELECT db_pack.*, COUNT(db_card.uid) as counter, db_collection.name AS collectionName FROM db_pack LEFT JOIN db_card on db_pack.uid=db_card.pack LEFT JOIN db_collection on db_pack.collection=db_collection.uid WHERE db_pack.collection=:collectionId GROUP BY db_pack.uid")
	fun getAllByCollectionWithMeta(collectionId: Int): List<PackWithMeta>

	// Get all packs for a collection
	@Query("SELECT * FROM db_pack WHERE collection=:collectionId")
	fun getAllByCollection(collectionId: Int): List<DbPack>

	// Get all packs for a collection by name and description
	@Query("SELECT * FROM db_pack WHERE collection=:collectionId AND (name LIKE :name OR description LIKE :desc)")
	fun getAllByCollectionAndNameAndDesc(collectionId: Int, name: String, desc: String): List<DbPack>

	// Get all packs for a collection
	@Query("SELECT * FROM db_pack WHERE collection=:collectionId")
	fun getAllExportByCollection(collectionId: Int): Cursor

	// Add a pack to the database, returns its ID
	@Insert
	fun insert(pack: DbPack): Long

	// Update a pack in the database
	@Update
	fun update(pack: DbPack)

	// Delete a pack from the database
	@Delete
	fun delete(pack: DbPack)

	// Count packs
	@Query("SELECT COUNT(uid) FROM db_pack")
	fun countPacks(): Int

}
