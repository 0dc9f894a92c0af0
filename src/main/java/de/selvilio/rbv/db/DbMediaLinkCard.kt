package de.selvilio.rbv.db

import androidx.room.Entity
import androidx.room.PrimaryKey

// Links a media file to a card
@Entity(tableName = "DB_Media_Link_Card")
data class DbMediaLinkCard(
	@JvmField @PrimaryKey(autoGenerate = true) var uid: Int,
	@JvmField var fileId: Int,
	@JvmField var cardId: Int,
)
