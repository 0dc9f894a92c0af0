/*
 * Opens CollectionOrPackFormActivity with different extras: a collection id alone edits that
 * collection, adding EXTRA_NEW_PACK creates a pack in it, and no extras creates a new collection.
 * It checks the hints, the row of color buttons, the background color, the emoji field and the
 * discard dialog. Colors are stored as an index into the color arrays, which the background checks
 * compare through backgroundColor.
 */
package de.selvilio.rbv.ui

import android.content.Intent
import android.graphics.Insets
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowInsets
import android.view.WindowManagerGlobal
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.vanniktech.emoji.EmojiEditText
import de.selvilio.rbv.R
import de.selvilio.rbv.db.AppDatabase
import de.selvilio.rbv.db.DbCollection
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CollectionOrPackFormActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = AppDatabase.get(app)
    /**
     * Colors 3 is the index the edit tests expect on screen and after saving.
     */
    private val collection = db.collectionDao().insert(DbCollection(0, "Languages", "old", "🌍", 3)).toInt()

    private fun open(intent: Intent.() -> Unit) = Robolectric.buildActivity(
        CollectionOrPackFormActivity::class.java,
        Intent(app, CollectionOrPackFormActivity::class.java).apply(intent),
    ).setup().get()

    private fun hint(activity: CollectionOrPackFormActivity, id: Int) =
        activity.findViewById<TextInputLayout>(id).hint.toString()

    /**
     * The background is set on the parent of collection_or_pack_layout.
     */
    private fun background(activity: CollectionOrPackFormActivity) =
        ((activity.findViewById<View>(R.id.collection_or_pack_layout).parent as View).background as ColorDrawable).color

    private fun backgroundColor(index: Int) = app.resources.obtainTypedArray(R.array.pack_color_background).getColor(index, 0)

    private fun colorButtons(activity: CollectionOrPackFormActivity) =
        activity.findViewById<LinearLayout>(R.id.collection_or_pack_colors)

    private fun answerDiscardDialog(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun aNewPackGetsItsHintsColorButtonsAndIsSavedInItsCollection() {
        val activity = open {
            putExtra(CollectionOrPackFormActivity.EXTRA_COLLECTION_ID, collection)
            putExtra(CollectionOrPackFormActivity.EXTRA_NEW_PACK, true)
        }
        assertEquals("Pack name", hint(activity, R.id.collection_or_pack_name_layout))
        assertEquals("Description (optional)", hint(activity, R.id.collection_or_pack_desc_layout))
        assertEquals("Emoji (optional)", hint(activity, R.id.collection_or_pack_emoji_layout))
        val buttons = colorButtons(activity)
        val names = app.resources.getStringArray(R.array.pack_color_names).toList()
        // There is one button per entry of pack_color_names, in the same order, each described by
        // its name.
        assertEquals(names, (0 until buttons.childCount).map { buttons.getChildAt(it).contentDescription })

        // Clicking the third button (index 2) recolors the background at once and becomes the
        // saved colors value 2.
        buttons.getChildAt(2).performClick()
        assertEquals(backgroundColor(2), background(activity))
        activity.findViewById<android.widget.EditText>(R.id.collection_or_pack_name).setText("Spanish")
        shadowOf(activity).clickMenuItem(R.id.action_save)

        assertTrue(activity.isFinishing)
        val pack = db.packDao().getAllByCollection(collection).single()
        assertEquals(listOf("Spanish", "", 2), listOf(pack.name, pack.description, pack.colors))
    }

    @Test
    fun aCollectionOpensInItsColorsAndIsUpdated() {
        val activity = open { putExtra(CollectionOrPackFormActivity.EXTRA_COLLECTION_ID, collection) }
        assertEquals("Collection name", hint(activity, R.id.collection_or_pack_name_layout))
        // The stored colors value 3 decides the background when the form opens.
        assertEquals(backgroundColor(3), background(activity))

        activity.findViewById<android.widget.EditText>(R.id.collection_or_pack_desc).setText("new")
        shadowOf(activity).clickMenuItem(R.id.action_save)
        assertEquals(DbCollection(collection, "Languages", "new", "🌍", 3), db.collectionDao().getOne(collection))
        // Saving an existing collection rewrites its row and adds none.
        assertEquals(1, db.collectionDao().getAll().size)
    }

    @Test
    fun theEmojiFieldKeepsOnlyTheNewlyEnteredEmoji() {
        // With no extras, saving adds a new collection.
        val activity = open {}
        val emoji = activity.findViewById<EmojiEditText>(R.id.collection_or_pack_emoji)
        // Plain text is dropped, and each new emoji replaces the previous one instead of being
        // appended.
        emoji.text!!.append("a")
        assertEquals("", emoji.text.toString())
        emoji.text!!.append("🐶")
        assertEquals("🐶", emoji.text.toString())
        emoji.text!!.append("🐱")
        assertEquals("🐱", emoji.text.toString())

        // The popup opens above the soft keyboard once that is shown.
        emoji.requestFocus()
        // The insets report an IME 600 px high at the bottom. After a second of looper time, a
        // popup window has to be attached.
        activity.window.decorView.dispatchApplyWindowInsets(
            WindowInsets.Builder().setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 600)).build()
        )
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(WindowManagerGlobal.getInstance().viewRootNames.any { it.startsWith("PopupWindow:") })

        shadowOf(activity).clickMenuItem(R.id.action_save)
        // The saved emoji is the last one entered.
        assertEquals("🐱", db.collectionDao().getAll().last().emoji)
    }

    @Test
    fun backAfterAColorPickAsksBeforeDiscarding() {
        val activity = open { putExtra(CollectionOrPackFormActivity.EXTRA_COLLECTION_ID, collection) }
        // A color pick with no text edit still counts as a change.
        colorButtons(activity).getChildAt(0).performClick()
        activity.onBackPressedDispatcher.onBackPressed()
        answerDiscardDialog(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(activity.isFinishing)

        activity.onBackPressedDispatcher.onBackPressed()
        answerDiscardDialog(AlertDialog.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
        // Discarding kept the stored colors at 3.
        assertEquals(3, db.collectionDao().getOne(collection)!!.colors)
    }
}
