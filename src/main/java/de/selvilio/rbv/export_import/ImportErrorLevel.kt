package de.selvilio.rbv.export_import

/**
 * The worst that an import met; ImportWork reports its value.
 */
enum class ImportErrorLevel(val value: Int) {
    OK(0),

    /** Some rows could not be imported and were skipped. */
    WARN(1),

    /** The archive could not be read; nothing was imported. */
    ERROR(2),
}
