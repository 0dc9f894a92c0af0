package de.selvilio.rbv.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A pack of cards in a collection. colors is the index into the pack color arrays.
 */
@Entity(tableName = "db_pack")
data class DbPack(
	@JvmField @PrimaryKey(autoGenerate = true) var uid: Int,
	@JvmField var name: String,
	@JvmField var description: String,
	@JvmField var collection: Int,
	@JvmField var colors: Int,
	@JvmField var emoji: String,
)
