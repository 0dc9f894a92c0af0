/*
 * Exercises the DAOs of AppDatabase in a Robolectric application. Each test inserts rows through
 * the helpers below, then checks reads, counts, joined meta rows, filters, export cursors and
 * deletions. The helpers pass uid 0 so the database assigns the id, and they return it as Int. The
 * collection and pack fields give every card a default home, and the asserted counts assume the
 * database holds nothing else when a test starts.
 */
package de.selvilio.rbv.db

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val db = AppDatabase.get(RuntimeEnvironment.getApplication())
    /**
     * The arguments are uid, name, description, emoji and colors. Collection colors 1 differs from
     * the pack's colors 2, so a test can tell which one a meta row reports.
     */
    private val collection = db.collectionDao().insert(DbCollection(0, "Languages", "", "🌍", 1)).toInt()
    private val pack = db.packDao().insert(DbPack(0, "Spanish", "words", collection, 2, "")).toInt()

    /**
     * The arguments are uid, front, back, pack, known, date, notes, lastRepetition and
     * countRepetitions. Date is fixed at 5 and notes are empty.
     */
    private fun card(front: String, known: Int = 0, lastRepetition: Long = 0, pack: Int = this.pack) =
        db.cardDao().insert(DbCard(0, front, "back", pack, known, 5, "", lastRepetition, 0)).toInt()

    private fun tag(name: String, emoji: String) = db.tagDao().insert(DbTag(0, name, emoji)).toInt()

    private fun link(tag: Int, card: Int) = db.tagLinkCardDao().insert(DbTagLinkCard(0, tag, card))

    /**
     * Sorting makes the comparisons independent of the order the queries return.
     */
    private fun fronts(cards: List<CardWithMeta>) = cards.map { it.card.front }.sorted()

    @Test
    fun cardsAreStoredReadAndDeleted() {
        val id = card("hola")
        assertTrue(id > 0)
        val stored = db.cardDao().getOne(id)!!
        assertEquals(DbCard(id, "hola", "back", pack, 0, 5, "", 0, 0), stored)
        // The copy keeps the uid, so update rewrites this row instead of adding one.
        db.cardDao().update(stored.copy(back = "hello", countRepetitions = 3))
        assertEquals("hello", db.cardDao().getOne(id)!!.back)
        assertEquals(3, db.cardDao().getOne(id)!!.countRepetitions)

        val meta = db.cardDao().getOneWithMeta(id)!!
        // packColor comes from the pack's colors (2), not the collection's (1).
        assertEquals(2, meta.packColor)
        assertNull(meta.tagNames)
        assertEquals(id, db.cardDao().getOneIdByPackAndFrontAndBackAndNotes(pack, "hola", "hello", ""))
        // The lookup needs all four values to match exactly. After the update the back is "hello",
        // so the old back finds nothing.
        assertNull(db.cardDao().getOneIdByPackAndFrontAndBackAndNotes(pack, "hola", "back", ""))

        // A card in a pack of a second collection raises the total to 2, while the per-pack and
        // per-collection counts of the first stay at 1.
        val otherCollection = db.collectionDao().insert(DbCollection(0, "Other", "", "", 0)).toInt()
        card("other", pack = db.packDao().insert(DbPack(0, "P", "", otherCollection, 0, "")).toInt())
        assertTrue(db.cardDao().hasCards())
        assertEquals(2, db.cardDao().countCards())
        assertEquals(1, db.cardDao().countCardsInPack(pack))
        assertEquals(1, db.cardDao().countCardsInCollection(collection))
        assertEquals(listOf("hola", "other"), fronts(db.cardDao().getAllWithMeta()))
        assertEquals(listOf("hola"), fronts(db.cardDao().getAllByCollectionWithMeta(collection)))
        assertEquals(listOf("hola"), fronts(db.cardDao().getAllByPackWithMeta(pack)))
        // The export query hands back a cursor, which use closes. Rows are read by column name,
        // here "front".
        db.cardDao().getAllExportByCollection(collection).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("hola", it.getString(it.getColumnIndexOrThrow("front")))
        }

        // The row goes away and the total falls from 2 to 1.
        db.cardDao().delete(stored)
        assertNull(db.cardDao().getOne(id))
        assertEquals(1, db.cardDao().countCards())
    }

    @Test
    fun tagNamesListEmojisThenNames() {
        val both = card("both")
        link(tag("animals", "🐶"), both)
        link(tag("verbs", ""), both)
        val plain = card("plain")
        link(tag("nouns", ""), plain)
        card("none")

        val names = db.cardDao().getAllByPackWithMeta(pack).associate { it.card.front to it.tagNames }
        assertEquals("🐶 animals verbs", names["both"])
        assertEquals(" nouns", names["plain"])
        assertNull(names["none"])
    }

    @Test
    fun eachFilterOfGetAllFilteredWithMetaIsSwitchedByItsFlag() {
        // Fixture: low (known 1, repetition 100, tagged) and high (known 5, repetition 300) sit in
        // the default pack, and italian (known 3, repetition 200) sits in otherPack.
        val otherPack = db.packDao().insert(DbPack(0, "Italian", "", collection, 0, "")).toInt()
        val low = card("low", known = 1, lastRepetition = 100)
        card("high", known = 5, lastRepetition = 300)
        card("italian", known = 3, lastRepetition = 200, pack = otherPack)
        val tagged = tag("t", "")
        link(tagged, low)

        // Defaults switch every filter off, so each call below turns on only the filter it names.
        fun filter(
            allPacks: Boolean = true, packIds: List<Int> = emptyList(),
            allTags: Boolean = true, tagIds: List<Int> = emptyList(),
            filterProgress: Boolean = false, progressGreater: Boolean = false, threshold: Int = 0,
            filterRepetition: Boolean = false, repetitionOlder: Boolean = false, date: Long = 0,
        ) = fronts(db.cardDao().getAllFilteredWithMeta(
            allPacks, packIds, allTags, tagIds, filterProgress, progressGreater, threshold,
            filterRepetition, repetitionOlder, date,
        ))

        assertEquals(listOf("high", "italian", "low"), filter())
        assertEquals(listOf("italian"), filter(allPacks = false, packIds = listOf(otherPack)))
        assertEquals(listOf("low"), filter(allTags = false, tagIds = listOf(tagged)))
        // With threshold 3, italian (known 3) appears in both the greater and the not-greater
        // result. The boundary value therefore belongs to both sides.
        assertEquals(listOf("high", "italian"), filter(filterProgress = true, progressGreater = true, threshold = 3))
        assertEquals(listOf("italian", "low"), filter(filterProgress = true, progressGreater = false, threshold = 3))
        // With date 200, only low (100) counts as older, and italian (200) falls on the not-older
        // side. The boundary is strict for "older".
        assertEquals(listOf("low"), filter(filterRepetition = true, repetitionOlder = true, date = 200))
        assertEquals(listOf("high", "italian"), filter(filterRepetition = true, repetitionOlder = false, date = 200))
        // The flags left on ignore their lists.
        assertEquals(listOf("high", "italian", "low"), filter(packIds = listOf(otherPack), tagIds = listOf(tagged), threshold = 9))
        // Filters combine: the default pack gives low and high, and known of at least 3 then
        // leaves only high.
        assertEquals(listOf("high"), filter(allPacks = false, packIds = listOf(pack), filterProgress = true, progressGreater = true, threshold = 3))
    }

    @Test
    fun packsCountTheirCardsAndNameTheirCollection() {
        // A pack with no cards must still appear in the meta query, with counter 0.
        val empty = db.packDao().insert(DbPack(0, "Empty", "", collection, 0, "")).toInt()
        card("a")
        card("b")
        val packs = db.packDao().getAllByCollectionWithMeta(collection).associateBy { it.pack.uid }
        assertEquals(2, packs[pack]!!.counter)
        assertEquals(0, packs[empty]!!.counter)
        assertEquals("Languages", packs[empty]!!.collectionName)
        // Only one collection exists here, so the unscoped query must return the same rows.
        assertEquals(packs.values.toSet(), db.packDao().getAllWithMeta().toSet())

        assertTrue(db.packDao().existsPack(empty))
        // The count covers the fixture pack and empty.
        assertEquals(2, db.packDao().countPacks())
        // The query returns the pack named Empty even though the description passed is "none" and
        // the stored one is "".
        assertEquals(listOf(empty), db.packDao().getAllByCollectionAndNameAndDesc(collection, "Empty", "none").map { it.uid })
        assertEquals(2, db.packDao().getAllByCollection(collection).size)
        db.packDao().getAllExportByCollection(collection).use { assertEquals(2, it.count) }

        val stored = db.packDao().getOne(empty)
        db.packDao().update(stored.copy(name = "Full", colors = 3))
        assertEquals(DbPack(empty, "Full", "", collection, 3, ""), db.packDao().getOne(empty))
        // stored is the copy from before the rename, yet the row is removed. Deletion goes by uid,
        // not by the other fields.
        db.packDao().delete(stored)
        assertFalse(db.packDao().existsPack(empty))
    }

    @Test
    fun mediaAndItsLinks() {
        val first = card("first")
        val second = card("second")
        // DbMedia is built empty and filled through its properties; the mime is fixed at
        // "image/png".
        fun media(file: String) = db.mediaDao().insert(DbMedia().apply { this.file = file; mime = "image/png" }).toInt()
        val b = media("b.png")
        val a = media("A.png")
        val unused = media("c.png")
        db.mediaLinkCardDao().insert(DbMediaLinkCard(0, b, first))
        db.mediaLinkCardDao().insert(DbMediaLinkCard(0, a, first))
        db.mediaLinkCardDao().insert(DbMediaLinkCard(0, a, second))

        assertTrue(db.mediaDao().hasMedia())
        // b.png was inserted before A.png, yet A.png comes first, so the result is ordered by file
        // name, not by uid.
        assertEquals(listOf("A.png", "b.png", "c.png"), db.mediaDao().getAll().map { it.file })
        assertEquals(listOf("A.png", "b.png"), db.mediaDao().getAllByCard(first).map { it.file })
        // getSingleMedia takes either a file name or a uid.
        assertEquals(b, db.mediaDao().getSingleMedia("b.png")!!.uid)
        assertEquals("c.png", db.mediaDao().getSingleMedia(unused)!!.file)
        assertTrue(db.mediaDao().existsMedia("c.png"))
        assertEquals(listOf("first", "second"), fronts(db.cardDao().getAllByMedia(a)))
        // a is linked to two cards of the pack but occurs once in the result, so the ids come back
        // without duplicates.
        assertEquals(listOf(a, b).sorted(), db.mediaLinkCardDao().getAllMediaIdsByPack(pack).sorted())
        assertEquals(listOf(a, b).sorted(), db.mediaLinkCardDao().getAllMediaIdsByCard(first).sorted())
        assertTrue(db.mediaLinkCardDao().existsMediaLinkCard(a, second))
        assertFalse(db.mediaLinkCardDao().existsMediaLinkCard(b, second))
        // Per collection, only media linked to the collection's cards count: 2 files and 3 links.
        // The full export below also includes the unlinked c.png.
        db.mediaDao().getAllExportByCollection(collection).use { assertEquals(2, it.count) }
        db.mediaLinkCardDao().getAllExportByCollection(collection).use { assertEquals(3, it.count) }
        db.mediaDao().getAllExport().use { assertEquals(3, it.count) }
        db.mediaLinkCardDao().getAllExport().use { assertEquals(3, it.count) }

        // Only the given files without links go.
        db.mediaLinkCardDao().deleteMediaLinkCard(b, first)
        // After the b–first link is removed, b and unused have no links, while a is still linked
        // to first and second. Two rows are deleted, and the return value is that count.
        assertEquals(2, db.mediaDao().deleteUnusedMedia(listOf(a, b, unused)))
        assertEquals(listOf("A.png"), db.mediaDao().getAll().map { it.file })
        db.mediaDao().deleteMedia(a)
        assertFalse(db.mediaDao().hasMedia())
    }

    @Test
    fun tagLinks() {
        val first = card("first")
        val second = card("second")
        val t = tag("t", "")
        val u = tag("u", "")
        link(t, first)
        link(u, first)
        link(t, second)
        assertEquals(listOf(t, u), db.tagLinkCardDao().getAllTagIdsByCard(first).sorted())
        // t is linked to two cards of the pack, but each tag id appears once.
        assertEquals(listOf(t, u), db.tagLinkCardDao().getAllTagIdsByPack(pack).sorted())
        assertTrue(db.tagLinkCardDao().existsTagLinkCard(u, first))
        assertEquals(u, db.tagDao().getOneByName("u")!!.uid)
        db.tagLinkCardDao().getAllExportByCollection(collection).use { assertEquals(3, it.count) }
        db.tagDao().getAllExportByCollection(collection).use { assertEquals(2, it.count) }
        // Of the three links, one is removed, leaving 2 in the full export.
        db.tagLinkCardDao().deleteTagLinkCard(u, first)
        assertFalse(db.tagLinkCardDao().existsTagLinkCard(u, first))
        db.tagLinkCardDao().getAllExport().use { assertEquals(2, it.count) }
    }
}
