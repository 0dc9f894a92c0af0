package de.selvilio.rbv.utils

import android.app.Activity
import android.content.res.Resources
import androidx.annotation.ArrayRes
import androidx.appcompat.app.AlertDialog

/**
 * The color at [index] of the color array [arrayRes], or null for a null or out-of-range index.
 */
fun Resources.colorAt(@ArrayRes arrayRes: Int, index: Int?): Int? {
    val colors = obtainTypedArray(arrayRes)
    try {
        return if (index != null && index in 0 until colors.length()) colors.getColor(index, 0) else null
    } finally {
        colors.recycle()
    }
}

/**
 * Asks [message] with confirm and cancel buttons; [onConfirm] runs on confirm only.
 */
fun Activity.showConfirmDialog(message: String, onConfirm: () -> Unit) {
    AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
}
