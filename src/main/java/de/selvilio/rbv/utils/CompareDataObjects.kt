package de.selvilio.rbv.utils

/**
 * Compares two data objects field by field.
 *
 * It uses reflections to traverse all public fields of the data objects, compares the values and stop
 * when the first difference is found.
 */
class CompareDataObjects {
    /**
     * Use reflection to compare all public fields, descending recursively into fields whose type
     * belongs to the app's own package.
     */
    fun areTheySame(object1: Any?, object2: Any?): Boolean {
        // Both null counts as same, exactly one null as different.
        if ((object1 == null) || (object2 == null)) {
            return object1 == object2
        }

        // Matching classes guarantee both objects have the same fields.
        if (object1::class.java != object2::class.java) {
            return false
        }

        // Only public fields, inherited ones included, are visited, so private state never affects
        // the result.
        object1::class.java.fields.forEach { field ->
            val fieldType = field.type.toString()
            // Fields typed by the app's own classes are compared recursively, others with equals.
            // Enums too use equals: their constants are fields of their own type.
            if (fieldType.contains("de.selvilio.rbv") && !field.type.isEnum) {
                if (!areTheySame(field.get(object1), field.get(object2)))
                    return false
            } else {
                if (field.get(object1) != field.get(object2)) {
                    return false
                }
            }

        }
        return true
    }
}
