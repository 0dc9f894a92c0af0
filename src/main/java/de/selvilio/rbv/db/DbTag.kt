/*
 * A tag, stored in db_tag, that cards carry through db_tag_link_card rows; its name is in column
 * tag_name.
 */
package de.selvilio.rbv.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "db_tag")
data class DbTag(
	@JvmField @PrimaryKey(autoGenerate = true) var uid: Int,
	@JvmField @ColumnInfo(name = "tag_name") var tagName: String,
	@JvmField var emoji: String,
)
