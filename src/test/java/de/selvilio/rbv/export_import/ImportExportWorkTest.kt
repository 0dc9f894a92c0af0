/*
 * Runs export and import as WorkManager work in a Robolectric application and checks the zip
 * archive and the database afterwards. fill builds a known data set, snapshot turns the database
 * into id-free sorted strings, and wipe empties the tables, the media folder and the stored
 * setting, so a round trip can be compared by value. startWorkManager must run before a start
 * call. finishedWork then drives the main looper and polls the observed work until it ends. Some
 * tests swap in an executor that only queues runnables, which keeps a work pending while its
 * permission and single-run rules are checked.
 */
package de.selvilio.rbv.export_import

import android.net.Uri
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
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
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ImportExportWorkTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = AppDatabase.get(app)
    /**
     * The archive is a plain file in the cache directory and is passed around as a file Uri.
     */
    private val archive = File(app.cacheDir, "export.zip")

    /**
     * SynchronousExecutor runs work on the calling thread. A custom executor can hold the work
     * back instead.
     */
    private fun startWorkManager(executor: Executor = SynchronousExecutor()) =
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(executor).build())

    /**
     * Waits at most 1000 rounds of 10 ms. Each round runs step, then idles the main looper so
     * posted callbacks run, then takes the current value of the observed work. observe can yield
     * null, which counts as not finished.
     */
    private fun finishedWork(step: () -> Unit = {}): WorkInfo {
        repeat(1000) {
            step()
            ShadowLooper.idleMainLooper()
            val work = runBlocking { ImportExportWork.observe(app).first() }
            if (work != null && work.state.isFinished) {
                return work
            }
            Thread.sleep(10)
        }
        throw AssertionError("the work did not finish")
    }

    private fun collection(name: String) = db.collectionDao().insert(DbCollection(0, name, "", "", 0)).toInt()

    private fun pack(name: String, description: String, collection: Int) =
        db.packDao().insert(DbPack(0, name, description, collection, 1, "📘")).toInt()

    /**
     * Every card gets back "<front> back", known 2, date 3, empty notes, lastRepetition 4 and
     * countRepetitions 5, so the copied fields can be checked after a round trip.
     */
    private fun card(pack: Int, front: String) =
        db.cardDao().insert(DbCard(0, front, "$front back", pack, 2, 3, "", 4, 5)).toInt()

    /** Languages: Spanish (hola, adios), Italian (ciao); Science: Physics (atom); a tag and a medium. */
    private fun fill() {
        val languages = collection("Languages")
        val spanish = pack("Spanish", "es", languages)
        val hola = card(spanish, "hola")
        card(spanish, "adios")
        val ciao = card(pack("Italian", "it", languages), "ciao")
        card(pack("Physics", "phy", collection("Science")), "atom")
        val tag = db.tagDao().insert(DbTag(0, "greeting", "👋")).toInt()
        db.tagLinkCardDao().insert(DbTagLinkCard(0, tag, hola))
        db.tagLinkCardDao().insert(DbTagLinkCard(0, tag, ciao))
        ExportWork.mediaFolder(app).mkdirs()
        File(ExportWork.mediaFolder(app), "hola.mp3").writeText("sound")
        val media = db.mediaDao().insert(DbMedia().apply { file = "hola.mp3"; mime = "audio/mpeg" }).toInt()
        db.mediaLinkCardDao().insert(DbMediaLinkCard(0, media, hola))
        // A stored setting is set so the round trip can show that settings travel with a full
        // export.
        AppConfig(app).shownImportExportResult = "stored setting"
    }

    private fun wipe() {
        db.clearAllTables()
        ExportWork.mediaFolder(app).deleteRecursively()
        AppConfig(app).shownImportExportResult = null
    }

    /** The database's content by names, without ids. */
    private fun snapshot(): List<String> {
        val packs = db.packDao().getAllWithMeta()
        val packNames = packs.associate { it.pack.uid to "${it.collectionName}/${it.pack.name}" }
        return (db.collectionDao().getAll().map { "collection ${it.name} ${it.description} ${it.emoji} ${it.colors}" } +
            packs.map { "pack ${packNames[it.pack.uid]} ${it.pack.description} ${it.pack.colors} ${it.pack.emoji} ${it.counter}" } +
            db.cardDao().getAllWithMeta().map { meta ->
                with(meta.card) {
                    "card ${packNames[pack]}/$front $back $known $date $notes $lastRepetition $countRepetitions ${meta.tagNames} " +
                        db.mediaDao().getAllByCard(uid).joinToString {
                            "${it.file} ${it.mime} " + File(ExportWork.mediaFolder(app), it.file).readText()
                        }
                }
            }).sorted()
    }

    /**
     * Each archive entry holds one row per line, as a JSON object. Blank lines are dropped before
     * counting.
     */
    private fun lines(zip: ZipFile, entry: String) =
        zip.getInputStream(zip.getEntry(entry)).reader().readLines().filter { it.isNotBlank() }

    private fun export() {
        startWorkManager()
        assertTrue(ImportExportWork.startExport(app, Uri.fromFile(archive), true, true))
        assertEquals(WorkInfo.State.SUCCEEDED, finishedWork().state)
    }

    /**
     * The error level is read from the finished work's output. -1 means the key was absent.
     */
    private fun import(mode: ImportMode, uri: Uri = Uri.fromFile(archive)): Int {
        assertTrue(ImportExportWork.startImport(app, uri, mode, true, true))
        return finishedWork().outputData.getInt(ImportExportWork.KEY_ERROR_LEVEL, -1)
    }

    @Test
    fun anExportImportsIntoAnEmptyDatabaseAsItWas() {
        fill()
        val before = snapshot()
        export()

        ZipFile(archive).use { zip ->
            assertEquals(2, lines(zip, "db_collection").size)
            assertEquals(3, lines(zip, "db_pack").size)
            assertEquals(4, lines(zip, "db_card").size)
            assertEquals(2, lines(zip, "db_tag_link_card").size)
            assertEquals("audio/mpeg", org.json.JSONObject(lines(zip, "db_media").single()).getString("mime"))
            assertEquals("sound", zip.getInputStream(zip.getEntry(ExportWork.MEDIA_PREFIX + "hola.mp3")).reader().readText())
            assertEquals("stored setting", org.json.JSONObject(lines(zip, ExportWork.SETTINGS).single()).getString("shownImportExportResult"))
        }
        // A finished export leaves no persisted Uri permission behind.
        assertTrue(app.contentResolver.persistedUriPermissions.isEmpty())

        wipe()
        assertEquals(ImportErrorLevel.OK.value, import(ImportMode.INTEGRATE))
        assertEquals(before, snapshot())
        assertEquals("stored setting", AppConfig(app).shownImportExportResult)
    }

    @Test
    fun aCollectionExportHoldsThatCollectionAlone() {
        fill()
        startWorkManager()
        val languages = db.collectionDao().getAll().first { it.name == "Languages" }.uid
        assertTrue(ImportExportWork.startCollectionExport(app, languages, true))
        val work = finishedWork()

        ZipFile(File(Uri.parse(work.outputData.getString(ImportExportWork.KEY_URI)).path!!)).use { zip ->
            assertEquals(listOf("Languages"), lines(zip, "db_collection").map { org.json.JSONObject(it).getString("name") })
            assertEquals(2, lines(zip, "db_pack").size)
            assertEquals(3, lines(zip, "db_card").size)
            assertEquals(1, lines(zip, "db_tag").size)
            assertEquals(1, lines(zip, "db_media_link_card").size)
            assertEquals(null, zip.getEntry(ExportWork.SETTINGS))
        }
    }

    /** Exports the full data, then leaves Languages/Spanish/hola as the database's content. */
    private fun overlappingDatabase() {
        fill()
        export()
        wipe()
        card(pack("Spanish", "es", collection("Languages")), "hola")
    }

    /**
     * One list per collection with that name, so a duplicated collection shows up as two lists.
     */
    private fun cardsOf(collectionName: String) = db.collectionDao().getAll().filter { it.name == collectionName }
        .map { collection -> db.cardDao().getAllByCollectionWithMeta(collection.uid).map { it.card.front }.sorted() }

    @Test
    fun skipLeavesOutCollectionsThatExist() {
        overlappingDatabase()
        assertEquals(ImportErrorLevel.OK.value, import(ImportMode.SKIP))
        assertEquals(listOf(listOf("hola")), cardsOf("Languages"))
        assertEquals(listOf(listOf("atom")), cardsOf("Science"))
        // The skipped cards bring no links.
        assertEquals(0, db.tagLinkCardDao().getAllExport().use { it.count })
    }

    @Test
    fun duplicatesAddsEveryCollectionAgain() {
        overlappingDatabase()
        assertEquals(ImportErrorLevel.OK.value, import(ImportMode.DUPLICATES))
        // The existing Languages keeps its hola, and a second Languages gets all three cards.
        assertEquals(listOf(listOf("hola"), listOf("adios", "ciao", "hola")), cardsOf("Languages"))
        assertEquals(listOf(listOf("atom")), cardsOf("Science"))
    }

    @Test
    fun integrateMergesIntoCollectionsAndPacksThatExist() {
        overlappingDatabase()
        assertEquals(ImportErrorLevel.OK.value, import(ImportMode.INTEGRATE))
        assertEquals(listOf(listOf("adios", "ciao", "hola")), cardsOf("Languages"))
        assertEquals(listOf(listOf("atom")), cardsOf("Science"))
        val spanish = db.packDao().getAllWithMeta().single { it.pack.name == "Spanish" }
        // A counter of 2 rather than 3 shows that hola was matched to the existing card, not added
        // again. That existing card then receives the tag and the medium.
        assertEquals(2, spanish.counter)
        val hola = db.cardDao().getAllByPackWithMeta(spanish.pack.uid).single { it.card.front == "hola" }
        assertEquals("👋 greeting", hola.tagNames)
        assertEquals(listOf("hola.mp3"), db.mediaDao().getAllByCard(hola.card.uid).map { it.file })
        // An unknown value (99) falls back to INTEGRATE.
        assertEquals(ImportMode.INTEGRATE, ImportMode.fromValue(99))
    }

    @Test
    fun simpleListPutsAllPacksIntoOneCollection() {
        overlappingDatabase()
        assertEquals(ImportErrorLevel.OK.value, import(ImportMode.SIMPLE_LIST))
        // Physics and its card move into the existing Languages. Only four distinct fronts appear,
        // so hola was merged and not duplicated, and Spanish, Italian and Physics make the 3
        // packs.
        assertEquals(listOf(listOf("adios", "atom", "ciao", "hola")), cardsOf("Languages"))
        assertEquals(1, db.collectionDao().getAll().size)
        assertEquals(3, db.packDao().countPacks())
    }

    @Test
    fun aFileThatIsNoArchiveImportsNothing() {
        startWorkManager()
        // Text that is not a zip must end with ERROR and leave the database empty.
        archive.writeText("no archive")
        assertEquals(ImportErrorLevel.ERROR.value, import(ImportMode.INTEGRATE))
        assertEquals(emptyList<String>(), snapshot())
    }

    @Test
    fun anImportHoldsAReadGrantUntilItsWorkHasRun() {
        val held = ConcurrentLinkedQueue<Runnable>()
        // Runnables are only queued, so the work cannot run until the test drains the queue.
        startWorkManager { held.add(it) }
        archive.writeText("no archive")
        assertTrue(ImportExportWork.startImport(app, Uri.fromFile(archive), ImportMode.INTEGRATE, false, false))
        // The read grant is persisted as soon as the import is accepted, before any work has run.
        val grant = app.contentResolver.persistedUriPermissions.single()
        assertEquals(Uri.fromFile(archive), grant.uri)
        assertTrue(grant.isReadPermission)

        // Each round drains every queued runnable. Once the work ends, the grant must be gone
        // again.
        finishedWork { while (true) held.poll()?.run() ?: break }
        assertTrue(app.contentResolver.persistedUriPermissions.isEmpty())
    }

    @Test
    fun rowsThatCannotBeImportedAreSkippedWithAWarning() {
        startWorkManager()
        ZipOutputStream(archive.outputStream()).use { zip ->
            fun entry(name: String, vararg rows: String) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(rows.joinToString("\n").toByteArray())
            }
            entry("db_collection", """{"uid":7,"name":"C","description":"","emoji":"","colors":0}""")
            entry("db_pack", """{"uid":8,"name":"P","description":"","collection":7,"colors":0,"emoji":""}""")
            entry(
                "db_card",
                """{"uid":9,"front":"kept","back":"","pack":8,"known":0,"date":0,"notes":"","last_repetition":0,"count_repetitions":0}""",
                """{"uid":10,"front":"no pack","back":"","pack":99,"known":0,"date":0,"notes":"","last_repetition":0,"count_repetitions":0}""",
                """{"uid":11,"front":"no back"}""",
            )
        }
        assertEquals(ImportErrorLevel.WARN.value, import(ImportMode.INTEGRATE))
        assertEquals(listOf(listOf("kept")), cardsOf("C"))
    }

    @Test
    fun aSecondStartIsRefusedWhileOneIsUnfinished() {
        fill()
        val held = ConcurrentLinkedQueue<Runnable>()
        // The held executor keeps the collection export unfinished while the second starts are
        // tried.
        startWorkManager { held.add(it) }
        assertTrue(ImportExportWork.startCollectionExport(app, 1, false))
        // Idling lets the enqueue settle, so the work is visible before isRunning is asked.
        ShadowLooper.idleMainLooper()
        assertTrue(ImportExportWork.isRunning(app))
        val running = runBlocking { ImportExportWork.observe(app).first() }!!
        assertFalse(running.state.isFinished)

        assertFalse(ImportExportWork.startExport(app, Uri.fromFile(archive), false, false))
        // The refused export took no Uri permission.
        assertTrue(app.contentResolver.persistedUriPermissions.isEmpty())
        assertFalse(ImportExportWork.startImport(app, Uri.fromFile(archive), ImportMode.SKIP, false, false))

        // The work that finishes is the first one, so the refused starts enqueued nothing.
        assertEquals(running.id, finishedWork { while (true) held.poll()?.run() ?: break }.id)
        assertFalse(ImportExportWork.isRunning(app))
    }

    @Test
    fun aResultIsConsumedOncePerWork() {
        val first = UUID.randomUUID()
        assertTrue(ImportExportWork.consumeResult(app, first))
        assertFalse(ImportExportWork.consumeResult(app, first))
        assertTrue(ImportExportWork.consumeResult(app, UUID.randomUUID()))
    }
}
