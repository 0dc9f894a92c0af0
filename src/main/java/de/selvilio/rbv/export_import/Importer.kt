/*
 * Imports a ZIP written by ExportWork. execute first reads each table entry into memory as its
 * non-blank lines and puts media files into a staging folder in the cache. importRows then replays
 * the tables parent before child. Each old uid maps, through an ImportIdConverter per table, to
 * the id the row got or matched here. A row whose parent was skipped is dropped. A row that fails
 * only raises the level to WARN, and rows inserted before it stay. The staging folder is cleared
 * before reading and deleted when execute ends.
 */
package de.selvilio.rbv.export_import

import android.content.Context
import android.net.Uri
import de.selvilio.rbv.db.AppDatabase
import de.selvilio.rbv.db.DbCard
import de.selvilio.rbv.db.DbCollection
import de.selvilio.rbv.db.DbMedia
import de.selvilio.rbv.db.DbMediaLinkCard
import de.selvilio.rbv.db.DbPack
import de.selvilio.rbv.db.DbTag
import de.selvilio.rbv.db.DbTagLinkCard
import de.selvilio.rbv.settings.AppConfig
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream
import org.json.JSONException
import org.json.JSONObject

/**
 * Imports an archive that ExportWork wrote. Every table's old ids are mapped to the new ones;
 * name collisions of collections and packs are handled as [mode] says.
 */
class Importer(
    private val context: Context,
    private val uri: Uri,
    private val mode: ImportMode,
    private val includeSettings: Boolean,
    private val includeMedia: Boolean,
    private val onProgress: (Int) -> Unit,
) {
    /**
     * The database the importer reads from and writes to.
     */
    private val db = AppDatabase.get(context)
    /**
     * Maps an entry name, e.g. "db_card", to that entry's non-blank lines.
     */
    private val tables = mutableMapOf<String, List<String>>()
    /**
     * Holds the archive's media files until they are copied into the media folder.
     */
    private val staging = File(context.cacheDir, "import_media")
    /**
     * Only rows sets WARN; ERROR is returned directly by execute.
     */
    private var level = ImportErrorLevel.OK
    /**
     * Lines handled across all tables, reported through onProgress.
     */
    private var lines = 0
    /**
     * Starts at 0, so the first line reports progress.
     */
    private var lastProgress = 0L

    /**
     * Returns ERROR when nothing could be read, else OK or WARN.
     */
    fun execute(): ImportErrorLevel {
        try {
            // An unreadable archive, or one without a db_collection entry, imports nothing.
            if (!read()) {
                return ImportErrorLevel.ERROR
            }
            // Inserts the rows read by read.
            importRows()
        } finally {
            // In finally, so staged files go even when importRows throws.
            staging.deleteRecursively()
        }
        // OK unless some row failed.
        return level
    }

    /** Reads the tables and the settings, and puts the media files aside; false if unreadable. */
    private fun read(): Boolean {
        // Removes files left from an earlier import before staging new ones.
        staging.deleteRecursively()
        try {
            // A null stream counts as unreadable.
            val stream = context.contentResolver.openInputStream(uri) ?: return false
            // use closes the ZIP and its stream on every path.
            ZipInputStream(stream).use { zip ->
                while (true) {
                    // Entries are read in archive order; zip then reads only the current entry's
                    // data.
                    val entry = zip.nextEntry ?: break
                    if (entry.name.startsWith(ExportWork.MEDIA_PREFIX)) {
                        // "media/a/b.png" becomes staging/a/b.png, and mkdirs creates the a
                        // folder.
                        val file = File(staging, entry.name.removePrefix(ExportWork.MEDIA_PREFIX))
                        file.parentFile?.mkdirs()
                        file.outputStream().use { zip.copyTo(it) }
                    } else {
                        // The settings entry lands here too, as a table of one JSON line.
                        tables[entry.name] = zip.readBytes().decodeToString().lines().filter { it.isNotBlank() }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        // Other tables may be missing; rows then finds no lines for them.
        return "db_collection" in tables
    }

    /**
     * The later tables depend on the ids mapped by the earlier ones, so the order of the steps
     * matters.
     */
    private fun importRows() {
        // One old-to-new id map per table.
        val collections = ImportIdConverter()
        // Old pack ids.
        val packs = ImportIdConverter()
        // Old card ids.
        val cards = ImportIdConverter()
        // Old tag ids.
        val tags = ImportIdConverter()
        // Filled only when media are imported.
        val files = ImportIdConverter()
        // Old ids left out on purpose (SKIP), with all that they hold
        val skippedCollections = mutableSetOf<Int>()
        // Packs of skipped collections, plus packs skipped by name.
        val skippedPacks = mutableSetOf<Int>()
        // Lets the link tables drop rows of skipped cards without a WARN.
        val skippedCards = mutableSetOf<Int>()
        // Existing packs that imported packs were merged into
        val mergedPacks = mutableSetOf<Int>()
        // getAll orders by uid, so this is the oldest collection. If none exists, the first
        // imported collection is inserted and then reused.
        var simpleListCollection = db.collectionDao().getAll().firstOrNull()?.uid

        // Collections are matched by name alone.
        rows("db_collection") { row ->
            val old = row.getInt("uid")
            // Queried per row, so a collection imported earlier in this run also matches.
            val existing = db.collectionDao().getAll().firstOrNull { it.name == row.getString("name") }
            when {
                // Every collection maps to one target, so all packs end up there.
                mode == ImportMode.SIMPLE_LIST -> collections.insertPair(
                    old,
                    simpleListCollection ?: insertCollection(row).also { simpleListCollection = it },
                )
                // Example: archive "Spanish" uid 4 with no "Spanish" here gives a new row. In
                // DUPLICATES mode a new row is added even when the name matches.
                existing == null || mode == ImportMode.DUPLICATES -> collections.insertPair(old, insertCollection(row))
                // Under SKIP a name match drops the collection, and with it its packs and cards.
                mode == ImportMode.SKIP -> skippedCollections.add(old)
                else -> collections.insertPair(old, existing.uid)
            }
        }

        // Packs come after collections because collection ids must already be mapped.
        rows("db_pack") { row ->
            val old = row.getInt("uid")
            // A pack of a skipped collection is dropped without a WARN.
            if (row.getInt("collection") in skippedCollections) {
                skippedPacks.add(old)
                return@rows
            }
            // An unmapped collection throws JSONException, so the pack is skipped with WARN.
            val collection = newId(collections, row.getInt("collection"))
            // Name and description decide whether the pack matches an existing one.
            val name = row.getString("name")
            val description = row.getString("description")
            // SKIP matches by name alone; DUPLICATES never matches; other modes need name and
            // description both equal.
            val existing = when (mode) {
                // Only packs in the mapped collection are searched.
                ImportMode.SKIP -> db.packDao().getAllByCollection(collection).firstOrNull { it.name == name }
                // Every pack is inserted as a new row.
                ImportMode.DUPLICATES -> null
                else -> db.packDao().getAllByCollectionAndNameAndDesc(collection, name, description).firstOrNull()
            }
            when {
                // A new pack keeps the archive's colors and emoji.
                existing == null -> packs.insertPair(
                    old,
                    db.packDao().insert(
                        DbPack(0, name, description, collection, row.getInt("colors"), row.getString("emoji"))
                    ).toInt(),
                )
                // SKIP with a match drops the pack and its cards.
                mode == ImportMode.SKIP -> skippedPacks.add(old)
                else -> {
                    // Other modes merge: the old id maps to the existing pack.
                    packs.insertPair(old, existing.uid)
                    // Recorded so the card step can find duplicates in this pack.
                    mergedPacks.add(existing.uid)
                }
            }
        }

        // Cards come after packs because pack ids must already be mapped.
        rows("db_card") { row ->
            val old = row.getInt("uid")
            // Cards of skipped packs are recorded so their links are dropped too.
            if (row.getInt("pack") in skippedPacks) {
                skippedCards.add(old)
                // Dropped without a WARN.
                return@rows
            }
            // An unmapped pack makes the card fail with WARN.
            val pack = newId(packs, row.getInt("pack"))
            val front = row.getString("front")
            val back = row.getString("back")
            // Notes are part of the duplicate test below.
            val notes = row.getString("notes")
            // Duplicates are looked for only in merged packs; a new pack can't hold any yet.
            // Example: a merged pack already holding front "hola", back "hello" with equal notes
            // maps the imported card to that card.
            val existing = if (pack in mergedPacks) {
                db.cardDao().getOneIdByPackAndFrontAndBackAndNotes(pack, front, back, notes)
            } else {
                // Cards of new packs are always inserted.
                null
            }
            // A matched card keeps its own progress; known, date and repetitions are taken from
            // the archive only for new cards.
            cards.insertPair(
                old,
                existing ?: db.cardDao().insert(
                    DbCard(
                        0, front, back, pack, row.getInt("known"), row.getLong("date"), notes,
                        row.getLong("last_repetition"), row.getInt("count_repetitions"),
                    )
                ).toInt(),
            )
        }

        // Tags are matched by name across the database; a matched tag keeps its own emoji.
        rows("db_tag") { row ->
            val name = row.getString("tag_name")
            // Maps the old tag id to the matched tag's id or to a new tag's id.
            tags.insertPair(
                row.getInt("uid"),
                db.tagDao().getOneByName(name)?.uid ?: db.tagDao().insert(DbTag(0, name, row.getString("emoji"))).toInt(),
            )
        }

        // Links come after cards and tags, whose ids they translate.
        rows("db_tag_link_card") { row ->
            if (row.getInt("cardId") in skippedCards) {
                // Links of skipped cards are dropped silently.
                return@rows
            }
            // Fails with WARN when the tag row wasn't imported.
            val tag = newId(tags, row.getInt("tagId"))
            // Fails with WARN when the card row wasn't imported.
            val card = newId(cards, row.getInt("cardId"))
            // A matched card and a matched tag may already be linked; this keeps one link per
            // pair.
            if (!db.tagLinkCardDao().existsTagLinkCard(tag, card)) {
                // Inserted only when the pair isn't linked yet.
                db.tagLinkCardDao().insert(DbTagLinkCard(0, tag, card))
            }
        }

        // Without the flag, the media tables and staged files are ignored.
        if (includeMedia) {
            // The destination folder for copied media files.
            val folder = ExportWork.mediaFolder(context)
            // Each media row is matched by file name.
            rows("db_media") { row ->
                val file = row.getString("file")
                // An existing row with the same name is reused, and its file on disk is left as it
                // is.
                val existing = db.mediaDao().getSingleMedia(file)
                // Only unknown names need their file copied.
                if (existing == null) {
                    // Staged under the same name as in the row.
                    val staged = File(staging, file)
                    // A row without its file fails with WARN, so its links then fail in newId too.
                    if (!staged.isFile) {
                        // Thrown as JSONException so that rows catches it like a bad row.
                        throw JSONException("no media file $file in the archive")
                    }
                    // Overwrites any file of that name that has no database row.
                    staged.copyTo(File(folder, file), overwrite = true)
                }
                // Maps the old file id to the existing or new id.
                files.insertPair(
                    row.getInt("uid"),
                    existing?.uid ?: db.mediaDao().insert(DbMedia().apply {
                        // The new row keeps the archive's name.
                        this.file = file
                        // The mime type is taken from the archive row.
                        mime = row.getString("mime")
                    }).toInt(),
                )
            }

            // Needs cards and files already mapped.
            rows("db_media_link_card") { row ->
                if (row.getInt("cardId") in skippedCards) {
                    // Links of skipped cards are dropped silently.
                    return@rows
                }
                // Fails with WARN when the file row wasn't imported.
                val file = newId(files, row.getInt("fileId"))
                // Fails with WARN when the card row wasn't imported.
                val card = newId(cards, row.getInt("cardId"))
                // Avoids a second link when file and card both matched existing rows.
                if (!db.mediaLinkCardDao().existsMediaLinkCard(file, card)) {
                    // Inserted only when the pair isn't linked yet.
                    db.mediaLinkCardDao().insert(DbMediaLinkCard(0, file, card))
                }
            }
        }

        // The settings entry is read only when asked.
        if (includeSettings) {
            // Each line is one JSON object whose values AppConfig stores as strings.
            rows(ExportWork.SETTINGS) { AppConfig(context).import(it) }
        }
    }

    /**
     * Returns the new collection's uid as an Int.
     */
    private fun insertCollection(row: JSONObject) = db.collectionDao().insert(
        DbCollection(0, row.getString("name"), row.getString("description"), row.getString("emoji"), row.getInt("colors"))
    ).toInt()

    /** The new id of [old]; a row whose ids map to nothing can't be imported. */
    private fun newId(converter: ImportIdConverter, old: Int) =
        converter.getNewValue(old) ?: throw JSONException("no imported row for id $old")

    /** Runs [import] for each line of [table]; a line that can't be imported is skipped with WARN. */
    private fun rows(table: String, import: (JSONObject) -> Unit) {
        // A table missing from the archive gives no lines.
        for (line in tables[table].orEmpty()) {
            // Only this line is affected when it fails.
            try {
                import(JSONObject(line))
            } catch (e: JSONException) {
                // The failure is logged before the next line.
                e.printStackTrace()
                // The level never goes back to OK.
                level = ImportErrorLevel.WARN
            }
            // Counted whether the line succeeded or not.
            lines++
            val now = System.currentTimeMillis()
            // At most one report per PROGRESS_INTERVAL_MILLIS.
            if (now - lastProgress >= ImportExportWork.PROGRESS_INTERVAL_MILLIS) {
                // Reset only when progress is reported.
                lastProgress = now
                // Reports the running total across all tables.
                onProgress(lines)
            }
        }
    }
}
