/*
 * Maps ids read from imported data to the ids they got once stored, so references can be
 * rewritten; a repeated old id overwrites its earlier entry.
 */
package de.selvilio.rbv.export_import

import android.util.ArrayMap

class ImportIdConverter {
    private val map: MutableMap<Int, Int> = ArrayMap()

    fun insertPair(oldValue: Int, newValue: Int) {
        map[oldValue] = newValue
    }

    /**
     * Returns null for an old id that was never inserted.
     */
    fun getNewValue(oldValue: Int): Int? {
        return map[oldValue]
    }

    fun getSize(): Int {
        return map.size
    }
}
