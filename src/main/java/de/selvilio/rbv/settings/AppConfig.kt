package de.selvilio.rbv.settings

import android.content.Context
import org.json.JSONObject

/**
 * The app's settings, kept in SharedPreferences. An export carries all stored values.
 */
class AppConfig(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /** The id of the import or export whose result was shown last */
    var shownImportExportResult: String?
        get() = preferences.getString(KEY_SHOWN_IMPORT_EXPORT_RESULT, null)
        set(value) = preferences.edit().putString(KEY_SHOWN_IMPORT_EXPORT_RESULT, value).apply()

    fun export(): JSONObject = JSONObject(preferences.all)

    fun import(values: JSONObject) {
        val editor = preferences.edit()
        for (key in values.keys()) {
            editor.putString(key, values.getString(key))
        }
        editor.apply()
    }

    companion object {
        private const val PREFERENCES = "settings"
        private const val KEY_SHOWN_IMPORT_EXPORT_RESULT = "shownImportExportResult"
    }
}
