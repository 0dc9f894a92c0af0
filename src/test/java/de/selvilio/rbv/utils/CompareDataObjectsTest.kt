/*
 * Checks that CompareDataObjects.areTheySame treats objects as equal only when their public fields
 * match, including the card nested in CardWithMeta, a nullable tagNames and an enum field. The
 * fixtures differ in exactly one field, so each failing case points to one kind of difference.
 */
package de.selvilio.rbv.utils

import de.selvilio.rbv.db.CardWithMeta
import de.selvilio.rbv.db.DbCard
import de.selvilio.rbv.export_import.ImportMode
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CompareDataObjectsTest {
    class WithMode(@JvmField val mode: ImportMode)

    /**
     * A null front leaves card at CardWithMeta's default, so one case compares an unset card
     * against a set one.
     */
    private fun withMeta(front: String?, tagNames: String?) = CardWithMeta().apply {
        if (front != null) card = DbCard(1, front, "back", 2, 0, 3, "", 0, 0)
        this.tagNames = tagNames
    }

    @Test
    fun comparesPublicFieldsDescendingIntoTheAppsTypes() {
        val compare = CompareDataObjects()
        assertTrue(compare.areTheySame(withMeta("a", "x"), withMeta("a", "x")))
        assertFalse(compare.areTheySame(withMeta("a", "x"), withMeta("b", "x")))
        assertFalse(compare.areTheySame(withMeta("a", "x"), withMeta("a", null)))
        assertFalse(compare.areTheySame(withMeta(null, "x"), withMeta("a", "x")))
        // One null argument is expected to differ, but two nulls count as the same.
        assertFalse(compare.areTheySame(null, withMeta("a", "x")))
        assertTrue(compare.areTheySame(null, null))
        assertTrue(compare.areTheySame(WithMode(ImportMode.SKIP), WithMode(ImportMode.SKIP)))
        assertFalse(compare.areTheySame(WithMode(ImportMode.SKIP), WithMode(ImportMode.DUPLICATES)))
    }
}
