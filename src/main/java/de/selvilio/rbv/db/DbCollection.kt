package de.selvilio.rbv.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A collection of packs. colors is the index into the pack color arrays.
 */
@Entity(tableName = "db_collection")
data class DbCollection(
	@JvmField @PrimaryKey(autoGenerate = true) var uid: Int,
	@JvmField var name: String,
	@JvmField var description: String,
	@JvmField var emoji: String,
	@JvmField var colors: Int,
)
