/*
 * Opens CardFormActivity through Robolectric, either for an existing card (EXTRA_CARD_ID) or for a
 * new card in a pack (EXTRA_PACK_ID), and checks the filled fields, the pack-based colors, the
 * discard dialog on back and what saving writes. The fixture card has distinct values in every
 * field, so a save that rewrites a field it should keep shows up in the final equality check.
 */
package de.selvilio.rbv.ui

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.text.InputType
import androidx.appcompat.app.AlertDialog
import de.selvilio.rbv.R
import de.selvilio.rbv.db.AppDatabase
import de.selvilio.rbv.db.DbCard
import de.selvilio.rbv.db.DbCollection
import de.selvilio.rbv.db.DbPack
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
class CardFormActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = AppDatabase.get(app)
    private val collection = db.collectionDao().insert(DbCollection(0, "C", "", "", 0)).toInt()
    private val pack = db.packDao().insert(DbPack(0, "P", "", collection, 1, "")).toInt()
    /**
     * Known 2, date 7, notes, lastRepetition 8 and countRepetitions 9, with a two-line front.
     */
    private val card = db.cardDao().insert(DbCard(0, "line 1\nline 2", "back", pack, 2, 7, "notes", 8, 9)).toInt()

    /**
     * setup moves the activity through its start-up lifecycle, so the form is filled before it is
     * returned.
     */
    private fun open(extra: String, id: Int) = Robolectric.buildActivity(
        CardFormActivity::class.java,
        Intent(app, CardFormActivity::class.java).putExtra(extra, id),
    ).setup().get()

    private fun field(activity: CardFormActivity, id: Int) =
        activity.findViewById<android.widget.EditText>(id)

    /**
     * The dialog must already be showing. Idling the main looper lets the button's click handling
     * finish before the test checks the activity.
     */
    private fun answerDiscardDialog(button: Int) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(button).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun anExistingCardOpensFilledAndColoredAfterItsPack() {
        val activity = open(CardFormActivity.EXTRA_CARD_ID, card)
        val front = field(activity, R.id.card_form_front)
        assertEquals("line 1\nline 2", front.text.toString())
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE, front.inputType)
        assertEquals("back", field(activity, R.id.card_form_back).text.toString())
        assertEquals("notes", field(activity, R.id.card_form_notes).text.toString())

        val notesLayout = activity.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.card_form_notes_layout)
        assertEquals("Notes (optional)", notesLayout.hint.toString())
        val colors = activity.resources
        // The pack's colors value 1 is used as the index into both color arrays: pack_color_main
        // for the notes box stroke and pack_color_background for the window background.
        assertEquals(colors.obtainTypedArray(R.array.pack_color_main).getColor(1, 0), notesLayout.boxStrokeColor)
        // The background is set on the parent of card_form_layout, not on the layout itself.
        val root = activity.findViewById<android.view.View>(R.id.card_form_layout).parent as android.view.View
        assertEquals(
            colors.obtainTypedArray(R.array.pack_color_background).getColor(1, 0),
            (root.background as ColorDrawable).color,
        )
    }

    @Test
    fun backWithoutAnEditFinishes() {
        val activity = open(CardFormActivity.EXTRA_CARD_ID, card)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backAfterAnEditAsksBeforeDiscarding() {
        val activity = open(CardFormActivity.EXTRA_CARD_ID, card)
        field(activity, R.id.card_form_back).setText("changed")

        activity.onBackPressedDispatcher.onBackPressed()
        answerDiscardDialog(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(activity.isFinishing)
        assertEquals("changed", field(activity, R.id.card_form_back).text.toString())

        activity.onBackPressedDispatcher.onBackPressed()
        answerDiscardDialog(AlertDialog.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
        assertEquals("back", db.cardDao().getOne(card)!!.back)
    }

    @Test
    fun saveStoresANewCardInItsPack() {
        val activity = open(CardFormActivity.EXTRA_PACK_ID, pack)
        field(activity, R.id.card_form_front).setText("new front")
        field(activity, R.id.card_form_back).setText("new back")
        shadowOf(activity).clickMenuItem(R.id.action_save)

        assertTrue(activity.isFinishing)
        val saved = db.cardDao().getAllByPackWithMeta(pack).map { it.card }.single { it.uid != card }
        // A new card gets empty notes and known 0.
        assertEquals(listOf("new front", "new back", "", 0), listOf(saved.front, saved.back, saved.notes, saved.known))
    }

    @Test
    fun saveUpdatesTheEditedCardAndAddsNone() {
        val activity = open(CardFormActivity.EXTRA_CARD_ID, card)
        field(activity, R.id.card_form_notes).setText("better notes")
        shadowOf(activity).clickMenuItem(R.id.action_save)

        assertTrue(activity.isFinishing)
        assertEquals(1, db.cardDao().countCards())
        // Only the notes change. Known, date, lastRepetition and countRepetitions keep 2, 7, 8 and
        // 9, and no second row is added.
        assertEquals(DbCard(card, "line 1\nline 2", "back", pack, 2, 7, "better notes", 8, 9), db.cardDao().getOne(card))
    }
}
