package de.selvilio.rbv

import android.app.Application
import androidx.room.Room
import androidx.work.Configuration
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.google.GoogleEmojiProvider
import de.selvilio.rbv.db.AppDatabase

class RbvApplication : Application(), Configuration.Provider {

    /** The app's single database file; reach it through AppDatabase.get. */
    val database: AppDatabase by lazy {
        Room.databaseBuilder(this, AppDatabase::class.java, "rbv.db").allowMainThreadQueries().build()
    }

    // WorkManager starts on demand with this configuration.
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // EmojiEditText and EmojiPopup require an installed emoji provider.
        EmojiManager.install(GoogleEmojiProvider())
    }
}
