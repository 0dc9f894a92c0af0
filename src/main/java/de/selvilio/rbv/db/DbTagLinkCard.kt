package de.selvilio.rbv.db

import androidx.room.Entity
import androidx.room.PrimaryKey

// Links a tag to a card
@Entity(tableName = "db_tag_link_card")
data class DbTagLinkCard(
	@JvmField @PrimaryKey(autoGenerate = true) var uid: Int,
	@JvmField var tagId: Int,
	@JvmField var cardId: Int,
)
