/*
 * Queues import and export jobs with WorkManager under one shared unique name, so only one such
 * job is active at a time, and gives the jobs and the screens the helpers they use around that
 * work. The start functions put their arguments into the work input Data under the KEY_ constants.
 * For a document URI they first take a persistable permission and give it back if the request is
 * rejected. isRunning and observe read the state of that same unique work, consumeResult remembers
 * in AppConfig which job's result was already shown, and foregroundInfo builds the notification
 * shown while a job runs.
 */
package de.selvilio.rbv.export_import

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import de.selvilio.rbv.R
import de.selvilio.rbv.settings.AppConfig
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

object ImportExportWork {
    const val TAG_IMPORT = "import"
    const val TAG_EXPORT = "export"
    private const val UNIQUE_NAME = "import_export"

    const val KEY_URI = "uri"
    const val KEY_COLLECTION_ID = "collectionId"
    const val KEY_MODE = "mode"
    const val KEY_INCLUDE_SETTINGS = "includeSettings"
    const val KEY_INCLUDE_MEDIA = "includeMedia"
    const val KEY_ERROR_LEVEL = "errorLevel"

    const val PROGRESS_INTERVAL_MILLIS = 1000L

    fun startImport(
        context: Context,
        uri: Uri,
        mode: ImportMode,
        includeSettings: Boolean,
        includeMedia: Boolean,
    ): Boolean {
        // An import only reads the chosen document, so only the read grant is persisted, while
        // export also asks for write.
        return startWithPermission(
            context, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION,
            OneTimeWorkRequestBuilder<ImportWork>().addTag(TAG_IMPORT).setInputData(
                Data.Builder()
                    .put(KEY_URI, uri.toString())
                    .put(KEY_MODE, mode.value)
                    .put(KEY_INCLUDE_SETTINGS, includeSettings)
                    .put(KEY_INCLUDE_MEDIA, includeMedia)
                    .build()
            ).build()
        )
    }

    fun startExport(
        context: Context,
        uri: Uri,
        includeSettings: Boolean,
        includeMedia: Boolean,
    ): Boolean = startWithPermission(
        context,
        uri,
        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
        OneTimeWorkRequestBuilder<ExportWork>().addTag(TAG_EXPORT).setInputData(
            Data.Builder()
                .put(KEY_URI, uri.toString())
                .put(KEY_INCLUDE_SETTINGS, includeSettings)
                .put(KEY_INCLUDE_MEDIA, includeMedia)
                .build()
        ).build(),
    )

    /**
     * No document URI or permission is involved here; the job gets only the collection id and the
     * media flag, and no settings flag.
     */
    fun startCollectionExport(context: Context, collectionId: Int, includeMedia: Boolean): Boolean {
        return start(
            context, OneTimeWorkRequestBuilder<ExportWork>().addTag(TAG_EXPORT).setInputData(
                Data.Builder()
                    .put(KEY_COLLECTION_ID, collectionId)
                    .put(KEY_INCLUDE_MEDIA, includeMedia)
                    .build()
            ).build()
        )
    }

    private fun startWithPermission(
        context: Context,
        uri: Uri,
        flags: Int,
        request: OneTimeWorkRequest,
    ): Boolean {

        // takePersistableUriPermission throws SecurityException when the grant cannot be
        // persisted; this is only logged and the job is still queued.
        try {
            context.contentResolver.takePersistableUriPermission(uri, flags)
        } catch (e: SecurityException) {
            e.printStackTrace()
        }

        val started = start(context, request)

        // When another job is already active, the grant just taken is released again so a rejected
        // request leaves no persisted permission behind.
        if (!started) {
            releasePermission(context, uri, flags)
        }

        return started
    }

    private fun start(context: Context, request: OneTimeWorkRequest): Boolean {
        // The check and the enqueue are separate calls; with KEEP, WorkManager itself also ignores
        // the new request if unfinished work already exists under the name.
        if (isRunning(context)) {
            return false
        }

        WorkManager.getInstance(context)
            .enqueueUniqueWork(UNIQUE_NAME, ExistingWorkPolicy.KEEP, request)
        return true
    }

    fun isRunning(context: Context): Boolean {
        // get() blocks the calling thread until the future resolves. Finished states (succeeded,
        // failed, cancelled) are ignored, so completed entries kept under the name do not block a
        // new start.
        return WorkManager.getInstance(context)
            .getWorkInfosForUniqueWork(UNIQUE_NAME)
            .get()
            .any { !it.state.isFinished }
    }

    // Emits the unfinished work if there is one, otherwise the first known work (or null)
    fun observe(context: Context): Flow<WorkInfo?> {
        val workInfos = WorkManager.getInstance(context)
            .getWorkInfosForUniqueWorkFlow(UNIQUE_NAME)

        return workInfos.map {
            // For example, a list with a finished earlier job and a running one emits the running
            // one; if all are finished the first entry is emitted; an empty list emits null.
            it.firstOrNull { workInfo -> !workInfo.state.isFinished }
                ?: it.firstOrNull()
        }
    }

    /**
     * Decides if a specific import or export should be shown to the user
     */
    fun consumeResult(context: Context, id: UUID): Boolean {
        // The lock makes the read, compare and write of the stored id one step within this
        // process, so two callers asking about the same id cannot both get true.
        synchronized(ImportExportWork) {
            with(AppConfig(context)) {
                // Only the last shown id is stored: a new id replaces it and returns true, while
                // asking again with the same id returns false.
                if (shownImportExportResult != id.toString()) {
                    shownImportExportResult = id.toString()
                    return true
                }
            }
        }

        return false
    }

    fun releasePermission(context: Context, uri: Uri, flags: Int) {
        try {
            context.contentResolver.releasePersistableUriPermission(uri, flags)
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    /**
     * Every job uses this one id, so a later call replaces the notification instead of adding a
     * second one.
     */
    private const val NOTIFICATION_ID = 1
    private const val NOTIFICATION_CHANNEL = "import_export"

    fun foregroundInfo(
        context: Context,
        title: Int,
        icon: Int,
        rows: Int?,
    ): ForegroundInfo {
        val notificationManager =
            context.getSystemService(NotificationManager::class.java)
        // Channels exist only from API 26; creating one with an id that already exists does not
        // add a second channel, so calling this repeatedly is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    NOTIFICATION_CHANNEL,
                    context.getString(R.string.import_export_notification_channel),
                    NotificationManager.IMPORTANCE_LOW,
                )
            )
        }

        val launchIntent =
            context.packageManager.getLaunchIntentForPackage(context.packageName)
        // If the package has no launch intent, the notification gets no tap action.
        val contentIntent = launchIntent?.let {
            PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE)
        }

        val notification = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
            .setSmallIcon(icon)
            .setContentTitle(context.getString(title))
            .setContentText(
                if (rows != null) context.getString(
                    R.string.import_export_lines_progress,
                    rows,
                )
                else null
            )
            .setProgress(0, 0, true)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(contentIntent)
            .build()

        // From Android Q the foreground service type can be passed, and data sync is declared
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ForegroundInfo(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
            )
        } else {
            return ForegroundInfo(NOTIFICATION_ID, notification)
        }
    }
}
