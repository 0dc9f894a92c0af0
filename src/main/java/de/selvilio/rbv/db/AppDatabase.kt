package de.selvilio.rbv.db

import android.content.Context
import androidx.room.Database
import androidx.room.RoomDatabase
import de.selvilio.rbv.RbvApplication

@Database(
	entities = [DbCard::class, DbPack::class, DbCollection::class, DbTag::class, DbTagLinkCard::class, DbMedia::class, DbMediaLinkCard::class],
	version = 1,
	exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {

	// These three DAOs are implemented by the checked-in _Impl classes.
	fun cardDao(): CardDao = CardDao_Impl(this)
	fun mediaDao(): MediaDao = MediaDao_Impl(this)
	fun mediaLinkCardDao(): MediaLinkCardDao = MediaLinkCardDao_Impl(this)

	abstract fun packDao(): PackDao
	abstract fun collectionDao(): CollectionDao
	abstract fun tagDao(): TagDao
	abstract fun tagLinkCardDao(): TagLinkCardDao

	companion object {
		/** The app's single database, opened by the application. */
		fun get(context: Context): AppDatabase = (context.applicationContext as RbvApplication).database
	}
}
