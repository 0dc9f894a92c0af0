package de.selvilio.rbv.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A media file; file is its name in the app's media folder.
 */
@Entity(tableName = "DB_Media")
class DbMedia {
	@JvmField @PrimaryKey(autoGenerate = true) var uid: Int = 0
	@JvmField var file: String = ""
	@JvmField var mime: String = ""
}
