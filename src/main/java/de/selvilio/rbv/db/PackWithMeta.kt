/*
 * One row of the pack queries: the DbPack columns embedded as they are, plus counter and
 * collectionName, compared field by field.
 */
package de.selvilio.rbv.db

import androidx.room.ColumnInfo
import androidx.room.Embedded
import java.util.Objects

// A pack together with its card count and collection name
class PackWithMeta {

	@Embedded
	lateinit var pack: DbPack

	/**
	 * COUNT over a LEFT JOIN gives 0 for a pack that has no cards.
	 */
	@ColumnInfo(name="counter")
	var counter = 0

	@ColumnInfo(name="collectionName")
	var collectionName: String? = null

	override fun equals(other: Any?): Boolean {
		if (this === other) {
			return true
		}
		if (other !is PackWithMeta) {
			return false
		}
		return counter == other.counter && pack == other.pack && collectionName == other.collectionName
	}

	override fun hashCode(): Int {
		return Objects.hash(pack, counter, collectionName)
	}
}
