/*
 * Runs an import from a content URI as background work. It reads the URI and import options from
 * the input data, tries to run in the foreground with a notification, and runs Importer on the IO
 * dispatcher while updating that notification with row counts. It then releases the URI's read
 * permission and reports the error level as successful output.
 */
package de.selvilio.rbv.export_import

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import de.selvilio.rbv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImportWork(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(
    context, params
) {

    override suspend fun doWork(): Result {
        val uri = Uri.parse(inputData.getString(ImportExportWork.KEY_URI) ?: return Result.failure()) ?: return Result.failure()
        // A retry does not import again. It frees the read permission and reports WARN.
        if (runAttemptCount > 0) {
            ImportExportWork.releasePermission(applicationContext, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            return result(ImportErrorLevel.WARN)
        }
        startForeground()
        val errorLevel = withContext(Dispatchers.IO) {
            Importer(
                applicationContext,
                uri,
                ImportMode.fromValue(
                    inputData.getInt(ImportExportWork.KEY_MODE, ImportMode.INTEGRATE.value)
                ),
                inputData.getBoolean(ImportExportWork.KEY_INCLUDE_SETTINGS, false),
                inputData.getBoolean(ImportExportWork.KEY_INCLUDE_MEDIA, false)
            ) { rows ->
                setForegroundAsync(notification(rows))
            }.execute()
        }
        // The read grant is released only after execute returns.
        ImportExportWork.releasePermission(applicationContext, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return result(errorLevel)
    }

    /**
     * Every finished run succeeds, so callers must read KEY_ERROR_LEVEL to tell a warning from a
     * clean import.
     */
    private fun result(level: ImportErrorLevel): Result {
        return Result.success(workDataOf(ImportExportWork.KEY_ERROR_LEVEL to level.value))
    }

    /**
     * A null row count is used before any rows are known.
     */
    private fun notification(rows: Int?) = ImportExportWork.foregroundInfo(
        applicationContext,
        R.string.import_running,
        R.drawable.outline_file_download_24,
        rows
    )

    /**
     * An IllegalStateException from setForeground is only printed, so the import still runs.
     */
    private suspend fun startForeground() {
        try {
            setForeground(notification(null))
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    override suspend fun getForegroundInfo() = notification(null)

}
