/*
 * Shows CardForm for one card. onCreate loads the card named by the intent, or picks the target
 * pack when there is none, and passes the pack color and the starting texts to the form. save
 * later inserts a new card or updates the loaded one with the form's texts.
 */
package de.selvilio.rbv.ui

import android.os.Bundle
import de.selvilio.rbv.databinding.ActivityCardFormBinding
import de.selvilio.rbv.db.AppDatabase
import de.selvilio.rbv.db.DbCard

/**
 * Edits the card whose id the intent gives (EXTRA_CARD_ID), or a new card in the pack
 * EXTRA_PACK_ID.
 */
class CardFormActivity : FormActivity() {
    /**
     * Set in onCreate; save reads it.
     */
    private lateinit var form: CardForm
    /**
     * Null for a new card; it decides whether save inserts or updates.
     */
    private var card: DbCard? = null
    /**
     * The pack of the loaded card, or of the new card.
     */
    private var packId = 0

    /**
     * The database is queried on the main thread, which the database builder allows.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated before the form binds to it.
        val binding = ActivityCardFormBinding.inflate(layoutInflater)
        // Shows the layout.
        setContentView(binding.root)

        // The app's single database.
        val db = AppDatabase.get(this)
        val existing = db.cardDao().getOneWithMeta(intent.getIntExtra(EXTRA_CARD_ID, 0))
        // Null for a new card.
        card = existing?.card
        // An existing card's pack wins over EXTRA_PACK_ID.
        packId = card?.pack ?: intent.getIntExtra(EXTRA_PACK_ID, 0)
        // For a new card the color comes from a pack lookup, since there is no CardWithMeta.
        form = CardForm(
            this,
            binding,
            existing?.packColor ?: db.packDao().getOne(packId).colors,
            CardForm.Values(card?.front ?: "", card?.back ?: "", card?.notes ?: ""),
            ::finish,
        )
    }

    /**
     * Inserts when onCreate found no card, else updates it.
     */
    override fun save() {
        // The card DAO of the app's database.
        val cardDao = AppDatabase.get(this).cardDao()
        // Copied to a local so the null check holds for the smart cast.
        val card = card
        // No card was loaded.
        if (card == null) {
            // A new card starts unlearned: known 0, created now, never repeated.
            cardDao.insert(DbCard(0, form.front, form.back, packId, 0, System.currentTimeMillis(), form.notes, 0, 0))
        } else {
            // copy keeps uid and the learning fields; only the texts change.
            cardDao.update(card.copy(front = form.front, back = form.back, notes = form.notes))
        }
    }

    /**
     * Intent extra keys.
     */
    companion object {
        /**
         * Key of the card to edit.
         */
        const val EXTRA_CARD_ID = "cardId"
        /**
         * Key of the pack for a new card.
         */
        const val EXTRA_PACK_ID = "packId"
    }
}
