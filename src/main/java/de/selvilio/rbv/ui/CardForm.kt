/*
 * Loads three card texts into the form, switches fields that already hold line breaks to
 * multi-line input, and tints the form with the pack's colors when both colors resolve. After
 * setup it records the form's values as a snapshot. A back callback compares the live field text
 * against that snapshot. It calls onClose at once when nothing differs, or only after the discard
 * confirmation otherwise.
 */
package de.selvilio.rbv.ui

import android.content.res.ColorStateList
import android.text.InputType
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import de.selvilio.rbv.R
import de.selvilio.rbv.databinding.ActivityCardFormBinding
import de.selvilio.rbv.utils.colorAt
import de.selvilio.rbv.utils.showConfirmDialog

/**
 * Fills the card form, colors it after the pack and asks before discarding
 * unsaved changes on back.
 */
class CardForm(
    private val activity: ComponentActivity,
    private val binding: ActivityCardFormBinding,
    packColors: Int?,
    initial: Values,
    onClose: () -> Unit,
) {
    /** The three card text fields, as read off the form. */
    data class Values(val front: String, val back: String, val notes: String)

    /**
     * Set once at the end of init; equal to the values the user first sees, so it is the baseline
     * for change detection.
     */
    private val shown: Values

    val front: String get() = binding.cardFormFront.text.toString()
    val back: String get() = binding.cardFormBack.text.toString()
    val notes: String get() = binding.cardFormNotes.text.toString()

    private fun currentValues() = Values(front, back, notes)

    /**
     * Data-class equality compares all three strings: changing the back from "a" to "ab" counts as
     * a change, and typing it back to "a" clears it.
     */
    private fun hasChanges() = currentValues() != shown

    init {
        binding.cardFormNotesLayout.hint = activity.getString(R.string.optional)
            .format(activity.getString(R.string.card_notes))
        binding.cardFormFront.setText(initial.front)
        binding.cardFormBack.setText(initial.back)
        binding.cardFormNotes.setText(initial.notes)

        // Fields that already hold several lines are switched to multi-line input.
        listOf(binding.cardFormFront, binding.cardFormBack).forEach { field ->
            if (field.text.toString().contains(System.lineSeparator())) {
                // The multi-line flag is added to the field's text input type.
                field.inputType = field.inputType or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                // Without this the field's single-line mode would keep the existing line breaks
                // from showing.
                field.setSingleLine(false)
            }
        }

        val resources = activity.resources
        val mainColor = resources.colorAt(R.array.pack_color_main, packColors)
        val backgroundColor = resources.colorAt(R.array.pack_color_background, packColors)
        // Both colors must resolve; if either is null the form keeps its layout's default colors.
        if (mainColor != null && backgroundColor != null) {
            applyColors(mainColor, backgroundColor)
        }

        // Taken after the setText calls, so the prefilled text is not mistaken for a user edit.
        shown = currentValues()
        // Bound to the activity's lifecycle and enabled from the start, so it takes over every
        // back press while the form is shown.
        activity.onBackPressedDispatcher.addCallback(activity, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (hasChanges()) {
                    activity.showConfirmDialog(
                        activity.getString(R.string.discard_changes),
                    ) { onClose() }
                } else {
                    onClose()
                }
            }
        })
    }

    private fun applyColors(mainColor: Int, backgroundColor: Int) {
        val mainColorStateList = ColorStateList.valueOf(mainColor)

        for (inputLayout in listOf(
            binding.cardFormFrontLayout,
            binding.cardFormBackLayout,
            binding.cardFormNotesLayout,
        )) {
            inputLayout.setBoxStrokeColor(mainColor)
            inputLayout.setHintTextColor(mainColorStateList)
        }
        binding.root.setBackgroundColor(backgroundColor)
    }
}
