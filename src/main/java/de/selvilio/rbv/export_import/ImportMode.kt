package de.selvilio.rbv.export_import

/**
 * Importmodi für mögliche Namenskollisionen
 */
enum class ImportMode(val value: Int) {
    /** Sammlungen und Bücher mit gleichem Namen überspringen */
    SKIP(0),

    /** Immer neue Bücher bzw. Sammlungen anlegen; ggf. mehrere gleichnamige Bücher bzw. Sammlungen */
    DUPLICATES(1),

    /** bei gleichen Sammlungen Bücher hinzufügen; gleiche Bücher zusammenfassen */
    INTEGRATE(2),

    /** Inhalte in eine einzige Sammlung integrieren; gleiche Bücher zusammenfassen. */
    SIMPLE_LIST(3);

    companion object {
        /**
         * Unknown numbers fall back to INTEGRATE instead of failing. The numbers travel in work
         * input data, so they must stay fixed.
         */
        fun fromValue(value: Int) = entries.firstOrNull { it.value == value } ?: INTEGRATE
    }
}
