package de.selvilio.rbv.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A flash card of a pack. known is the learning progress that the card filter compares with its
 * threshold; date, lastRepetition are milliseconds since the epoch.
 */
@Entity(tableName = "db_card")
data class DbCard(
	@JvmField @PrimaryKey(autoGenerate = true) var uid: Int,
	@JvmField var front: String,
	@JvmField var back: String,
	@JvmField var pack: Int,
	@JvmField var known: Int,
	@JvmField var date: Long,
	@JvmField var notes: String,
	@JvmField @ColumnInfo(name = "last_repetition") var lastRepetition: Long,
	@JvmField @ColumnInfo(name = "count_repetitions") var countRepetitions: Int,
)
