/*
 * Loads a collection's or pack's name, description, emoji and color index into a form. It wires
 * the emoji field to an emoji popup and builds one color button per entry in the pack color
 * resource arrays. The mutable colors index is shared by three users: the buttons write it, while
 * selectedColors and the change snapshot read it. The snapshot is taken after all setup, and the
 * back callback compares against it. It finishes the activity directly when nothing changed, or
 * after the discard confirmation otherwise.
 */
package de.selvilio.rbv.ui

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import com.vanniktech.emoji.EmojiPopup
import com.vanniktech.emoji.EmojiTheming
import com.vanniktech.emoji.inputfilters.OnlyEmojisInputFilter
import de.selvilio.rbv.R
import de.selvilio.rbv.databinding.ActivityCollectionOrPackFormBinding
import de.selvilio.rbv.utils.StringTools
import de.selvilio.rbv.utils.showConfirmDialog
import kotlin.math.roundToInt

/**
 * Fills the collection-or-pack form, sets up its emoji field and color picker
 * and asks before discarding unsaved changes on back.
 */
class CollectionOrPackForm(
    private val activity: ComponentActivity,
    private val binding: ActivityCollectionOrPackFormBinding,
    nameOf: Int,
    initial: Values,
) {
    /**
     * Index into the pack color arrays; starts at the stored value and is overwritten by each
     * color-button tap.
     */
    private var colors = initial.colors
    private val shown: Values

    val name: String get() = binding.collectionOrPackName.text.toString()
    val desc: String get() = binding.collectionOrPackDesc.text.toString()
    /**
     * Callers get the text passed through StringTools.firstEmoji, whereas change detection below
     * uses the raw field text.
     */
    val emoji: String get() = StringTools.firstEmoji(binding.collectionOrPackEmoji.text.toString())
    val selectedColors: Int get() = colors

    /**
     * Raw emoji text is used here, so any edit to that field's text is treated as a change.
     */
    private fun currentValues() = Values(name, desc, binding.collectionOrPackEmoji.text.toString(), colors)

    private fun hasChanges() = currentValues() != shown

    init {
        // The format string receives two arguments: the resource passed as nameOf, followed by the
        // generic name label.
        binding.collectionOrPackNameLayout.hint = activity.getString(R.string.collection_or_pack_name_format)
            .format(
                activity.getString(nameOf),
                activity.getString(R.string.collection_or_pack_name),
            )
        binding.collectionOrPackDescLayout.hint =
            activity.getString(R.string.optional).format(activity.getString(R.string.collection_or_pack_desc))
        binding.collectionOrPackEmojiLayout.hint =
            activity.getString(R.string.optional).format(activity.getString(R.string.collection_or_pack_emoji))
        // Assigning a new array replaces any filters the field had from its layout with this
        // single emoji-only filter.
        binding.collectionOrPackEmoji.filters = arrayOf<InputFilter>(OnlyEmojisInputFilter())

        binding.collectionOrPackName.setText(initial.name)
        binding.collectionOrPackDesc.setText(initial.desc)
        binding.collectionOrPackEmoji.setText(initial.emoji)

        setUpEmojiField()
        setUpColorPicker()

        // Neither setup step alters the field texts or colors, so the snapshot equals the initial
        // values.
        shown = currentValues()
        activity.onBackPressedDispatcher.addCallback(activity, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (hasChanges()) {
                    activity.showConfirmDialog(
                        activity.getString(R.string.discard_changes),
                    ) { activity.finish() }
                } else {
                    activity.finish()
                }
            }
        })
    }

    /**
     * Opens the emoji keyboard when the emoji field is focused or tapped and
     * replaces the field's contents with the newly entered text.
     */
    private fun setUpEmojiField() {
        val emojiEditText = binding.collectionOrPackEmoji
        // Anchored to the form's root view so the emoji keyboard opens over this screen.
        val emojiPopup = EmojiPopup(
            binding.root,
            emojiEditText,
            EmojiTheming(
                ContextCompat.getColor(activity, R.color.light_grey_default),
                ContextCompat.getColor(activity, R.color.light_black),
                ContextCompat.getColor(activity, R.color.highlight),
                ContextCompat.getColor(activity, R.color.button),
                ContextCompat.getColor(activity, R.color.light_black),
                ContextCompat.getColor(activity, R.color.dark_grey),
            ),
        )

        // Focus alone does not fire again when an already focused field is tapped, so the click
        // listener below covers reopening a dismissed popup.
        emojiEditText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && !emojiPopup.isShowing) {
                emojiPopup.show()
            } else if (!hasFocus && emojiPopup.isShowing) {
                emojiPopup.dismiss()
            }
        }
        emojiEditText.setOnClickListener {
            if (!emojiPopup.isShowing) {
                emojiPopup.show()
            }
        }

        emojiEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // start and count describe the span just inserted; with "😀" present and "🎉" appended,
            // start is 2 and count is 2 (two UTF-16 units each), so only "🎉" stays.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Keep only the text that was just entered.
                emojiEditText.removeTextChangedListener(this)
                emojiEditText.setText(s.subSequence(start, start + count))
                emojiEditText.addTextChangedListener(this)
            }
            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun setUpColorPicker() {
        val resources = activity.resources
        val colorNames = resources.obtainTypedArray(R.array.pack_color_names)
        val mainColors = resources.obtainTypedArray(R.array.pack_color_main)
        val backgroundColors = resources.obtainTypedArray(R.array.pack_color_background)
        // Taking the smallest length keeps i valid in all three arrays: 8 names, 8 main and 7
        // background colors give 7 buttons.
        val colorCount = colorNames.length()
            .coerceAtMost(mainColors.length())
            .coerceAtMost(backgroundColors.length())
        // 10 dp in pixels: at density 2.0 this is 20 px, making 60×60 px buttons with 20 px
        // margins.
        val paddingPx = (10 * resources.displayMetrics.density).roundToInt()

        for (i in 0 until colorCount) {
            val colorName = colorNames.getString(i)
            // A default of 0 is returned when the entry is not a color.
            val mainColor = mainColors.getColor(i, 0)
            val backgroundColor = backgroundColors.getColor(i, 0)

            // Colors the form for the stored index; if it matches no button, the layout defaults
            // stay.
            if (colors == i) {
                applyColors(mainColor, backgroundColor)
            }

            val colorButton = ImageButton(activity)
            colorButton.setImageDrawable(ColorDrawable(mainColor))
            val layoutParams = LinearLayout.LayoutParams(paddingPx * 3, paddingPx * 3)
            layoutParams.setMargins(paddingPx, paddingPx, paddingPx, paddingPx)
            colorButton.layoutParams = layoutParams
            colorButton.setPadding(0, 0, 0, 0)
            colorButton.setOnClickListener {
                applyColors(mainColor, backgroundColor)
                // Updates the shared index, which selectedColors returns and hasChanges compares
                // against the snapshot.
                colors = i
            }
            colorButton.contentDescription = colorName
            // tooltipText exists only from API 26, while the content description serves
            // accessibility on every level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                colorButton.tooltipText = colorName
            }
            binding.collectionOrPackColors.addView(colorButton)
        }

        // Done after the loop; each button's listener captured plain ints, so it does not touch
        // the recycled arrays.
        colorNames.recycle()
        mainColors.recycle()
        backgroundColors.recycle()
    }

    /**
     * Colors the three text fields' outlines and hints in [mainColor], and the
     * whole form's background in [backgroundColor].
     */
    private fun applyColors(mainColor: Int, backgroundColor: Int) {
        val mainColorStateList = ColorStateList.valueOf(mainColor)

        for (inputLayout in listOf(
            binding.collectionOrPackNameLayout,
            binding.collectionOrPackDescLayout,
            binding.collectionOrPackEmojiLayout,
        )) {
            inputLayout.setBoxStrokeColor(mainColor)
            inputLayout.setHintTextColor(mainColorStateList)
        }
        binding.root.setBackgroundColor(backgroundColor)
    }

    /** The pack metadata fields, as read off the form. */
    data class Values(val name: String, val desc: String, val emoji: String, val colors: Int)
}
