/*
 * Runs as a WorkManager CoroutineWorker. doWork picks the target, tries to go foreground, then
 * writes the archive on the IO dispatcher. export writes tables parent before child (collections,
 * packs, cards, tags, tag links, then settings and media), the order in which Importer maps ids
 * back. writeTable turns cursor rows into JSON lines and counts them in rows. progress uses that
 * count to update the notification at most once per interval.
 */
package de.selvilio.rbv.export_import

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import de.selvilio.rbv.R
import de.selvilio.rbv.db.AppDatabase
import de.selvilio.rbv.settings.AppConfig
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Writes the export archive: a ZIP with one entry per table, one row per line as a JSON object
 * keyed by the column names, plus the settings and the media files if asked.
 * With a URI everything is exported there; with a collection id that collection alone, into the
 * cache folder, and the output data gives the file's URI.
 */
class ExportWork(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(
    context, params
) {
    /**
     * Rows written across all tables, shown in the progress notification.
     */
    private var rows = 0
    /**
     * Starts at 0, so the first row always triggers a notification update.
     */
    private var lastProgress = 0L

    /**
     * The result's output data carries the target URI as a string in both modes.
     */
    override suspend fun doWork(): Result {
        // Without a collection id the value is NO_COLLECTION, which means export everything.
        val collectionId = inputData.getInt(ImportExportWork.KEY_COLLECTION_ID, NO_COLLECTION)
        // With no URI given, the archive goes to the cache folder, e.g. collection id 7 gives
        // collection_7.zip.
        val target = inputData.getString(ImportExportWork.KEY_URI)?.let { Uri.parse(it) }
            ?: Uri.fromFile(File(applicationContext.cacheDir, "collection_$collectionId.zip"))
        // Called before any writing; a failure to go foreground is only logged.
        startForeground()
        try {
            withContext(Dispatchers.IO) {
                // A null stream becomes an IOException so it takes the same failure path as write
                // errors.
                val stream = applicationContext.contentResolver.openOutputStream(target)
                    ?: throw IOException("cannot open $target")
                // use closes the ZIP, and with it the stream, even when export throws, which
                // writes the archive's trailing directory.
                ZipOutputStream(stream).use { export(it, collectionId) }
            }
        } catch (e: IOException) {
            // Only IOException is turned into a failure result; other exceptions leave doWork.
            e.printStackTrace()
            return Result.failure()
        } finally {
            // Runs in finally, after success and failure alike, but only for an export of
            // everything.
            if (collectionId == NO_COLLECTION) {
                ImportExportWork.releasePermission(
                    applicationContext,
                    target,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                )
            }
        }
        // Both modes report the target, so the caller can read the URI of a cached collection
        // file.
        return Result.success(workDataOf(ImportExportWork.KEY_URI to target.toString()))
    }

    /**
     * Each table gets one entry even when empty, since writeTable always opens and closes it.
     */
    private fun export(zip: ZipOutputStream, collectionId: Int) {
        val db = AppDatabase.get(applicationContext)
        // all is fixed here; it decides every later choice between full and per-collection
        // queries.
        val all = collectionId == NO_COLLECTION
        // One id per collection, e.g. [1, 3] for a full export or [5] for collection 5.
        val collectionIds = if (all) db.collectionDao().getAll().map { it.uid } else listOf(collectionId)
        // One cursor per collection, all written into a single entry; e.g. collections 1 and 3
        // give two cursors whose rows follow each other in db_collection.
        writeTable(zip, "db_collection", collectionIds.map { db.collectionDao().getOneExport(it) })
        // The pack and card cursors follow the same collection order.
        writeTable(zip, "db_pack", collectionIds.map { db.packDao().getAllExportByCollection(it) })
        writeTable(zip, "db_card", collectionIds.map { db.cardDao().getAllExportByCollection(it) })
        // Per collection, only tags carried by its cards are written.
        writeTable(zip, "db_tag", listOf(
            if (all) db.tagDao().getAllExport() else db.tagDao().getAllExportByCollection(collectionId)
        ))
        // Same split for the tag links.
        writeTable(zip, "db_tag_link_card", listOf(
            if (all) db.tagLinkCardDao().getAllExport()
            else db.tagLinkCardDao().getAllExportByCollection(collectionId)
        ))
        // Settings are written only for a full export, and only when asked.
        if (all && inputData.getBoolean(ImportExportWork.KEY_INCLUDE_SETTINGS, false)) {
            // The entry holds AppConfig.export as a single JSON line, which Importer parses like a
            // table row.
            zip.putNextEntry(ZipEntry(SETTINGS))
            // The bytes use Kotlin's default encoding, UTF-8.
            zip.write(AppConfig(applicationContext).export().toString().toByteArray())
            zip.closeEntry()
        }
        // Without this flag neither media table nor any file is written.
        if (inputData.getBoolean(ImportExportWork.KEY_INCLUDE_MEDIA, false)) {
            // Filled by writeTable's onRow while db_media is written; the file copying starts only
            // after both media tables.
            val files = mutableListOf<String>()
            // The file names are taken from the exported rows, so only files of those rows are
            // copied.
            writeTable(zip, "db_media", listOf(
                if (all) db.mediaDao().getAllExport() else db.mediaDao().getAllExportByCollection(collectionId)
            )) { files.add(it.getString("file")) }
            writeTable(zip, "db_media_link_card", listOf(
                if (all) db.mediaLinkCardDao().getAllExport()
                else db.mediaLinkCardDao().getAllExportByCollection(collectionId)
            ))
            // Each file becomes an entry "media/<name>", e.g. media/cat.png.
            for (file in files) {
                zip.putNextEntry(ZipEntry(MEDIA_PREFIX + file))
                // A missing file throws FileNotFoundException, an IOException, so the whole export
                // fails.
                File(mediaFolder(applicationContext), file).inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
    }

    /** One entry for a table: each row of the cursors as one line of JSON; closes the cursors. */
    private fun writeTable(
        zip: ZipOutputStream,
        table: String,
        cursors: List<Cursor>,
        onRow: (JSONObject) -> Unit = {},
    ) {
        // The entry name is the table name, which Importer looks up verbatim.
        zip.putNextEntry(ZipEntry(table))
        for (cursor in cursors) {
            // use closes each cursor after its rows, also on exceptions.
            cursor.use {
                while (it.moveToNext()) {
                    val row = JSONObject()
                    // Keys are the cursor's column names, e.g. last_repetition rather than the
                    // Kotlin property name.
                    for (column in 0 until it.columnCount) {
                        // NULL and BLOB columns match no branch, so their keys are missing from
                        // the line.
                        when (it.getType(column)) {
                            // Integers go out as long, so millisecond timestamps keep their full
                            // range.
                            Cursor.FIELD_TYPE_INTEGER -> row.put(it.getColumnName(column), it.getLong(column))
                            // Floating-point columns are written as double.
                            Cursor.FIELD_TYPE_FLOAT -> row.put(it.getColumnName(column), it.getDouble(column))
                            // Strings are written as they are.
                            Cursor.FIELD_TYPE_STRING -> row.put(it.getColumnName(column), it.getString(column))
                        }
                    }
                    // The callback sees the row before it is written.
                    onRow(row)
                    // One JSON object per line; the newline is what Importer splits on.
                    zip.write((row.toString() + "\n").toByteArray())
                    // Called once for each written row.
                    progress()
                }
            }
        }
        zip.closeEntry()
    }

    /**
     * Throttles updates to one per PROGRESS_INTERVAL_MILLIS, however many rows are written.
     */
    private fun progress() {
        // Counted for every row, whether or not a notification is posted.
        rows++
        val now = System.currentTimeMillis()
        // Compares wall-clock milliseconds.
        if (now - lastProgress >= ImportExportWork.PROGRESS_INTERVAL_MILLIS) {
            // Reset only when a notification is posted.
            lastProgress = now
            // setForegroundAsync doesn't suspend, so the copy loop keeps going.
            setForegroundAsync(notification(rows))
        }
    }

    /**
     * A null row count gives the notification without a count, used before any row is written.
     */
    private fun notification(rows: Int?) = ImportExportWork.foregroundInfo(
        applicationContext,
        R.string.export_running,
        R.drawable.outline_file_upload_24,
        rows
    )

    /**
     * Runs once, before the archive is opened.
     */
    private suspend fun startForeground() {
        try {
            // setForeground may throw IllegalStateException when the worker can't go foreground.
            setForeground(notification(null))
        } catch (e: IllegalStateException) {
            // The export still runs, only without the foreground notification.
            e.printStackTrace()
        }
    }

    /**
     * WorkManager can ask for the foreground info itself; it gets the same notification without a
     * count.
     */
    override suspend fun getForegroundInfo() = notification(null)

    companion object {
        private const val NO_COLLECTION = -1

        /** The archive's entry of the settings, and the prefix of its media files' entries */
        const val SETTINGS = "settings"
        // The importer strips this prefix to get the media file's name.
        const val MEDIA_PREFIX = "media/"

        /** The app's folder of media files, each named by DbMedia.file */
        fun mediaFolder(context: Context) = File(context.filesDir, "media")
    }
}
