/*
 * Shows one form for four cases, chosen from the intent in onCreate: editing a pack, a new pack,
 * editing a collection, or a new collection. onCreate loads the row being edited and passes its
 * values, or empty ones, to CollectionOrPackForm. save checks the same cases in the same order and
 * writes name, description, emoji and selected colors back as an update or an insert.
 */
package de.selvilio.rbv.ui

import android.os.Bundle
import de.selvilio.rbv.R
import de.selvilio.rbv.databinding.ActivityCollectionOrPackFormBinding
import de.selvilio.rbv.db.AppDatabase
import de.selvilio.rbv.db.DbCollection
import de.selvilio.rbv.db.DbPack

/**
 * Edits the pack EXTRA_PACK_ID, a new pack (EXTRA_NEW_PACK) in the collection
 * EXTRA_COLLECTION_ID, the collection EXTRA_COLLECTION_ID, or else a new collection.
 */
class CollectionOrPackFormActivity : FormActivity() {
    /**
     * Set in onCreate; save reads it.
     */
    private lateinit var form: CollectionOrPackForm
    /**
     * True for an existing pack and for a new pack.
     */
    private var isPack = false
    /**
     * Parent of a new pack, or the collection being edited.
     */
    private var collectionId = 0
    /**
     * Non-null only when an existing pack is edited.
     */
    private var pack: DbPack? = null
    /**
     * Loaded only when not in pack mode, so it stays null whenever a pack is edited or added.
     */
    private var collection: DbCollection? = null

    /**
     * Reads the intent extras, loads the row being edited and builds the form.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding the form works on.
        val binding = ActivityCollectionOrPackFormBinding.inflate(layoutInflater)
        // Shows the layout.
        setContentView(binding.root)

        // The app's single database.
        val db = AppDatabase.get(this)
        val packId = intent.getIntExtra(EXTRA_PACK_ID, 0)
        // 0 when absent.
        collectionId = intent.getIntExtra(EXTRA_COLLECTION_ID, 0)
        // Example: packId 0 with newPack true and collectionId 5 means a new pack in collection 5.
        isPack = packId != 0 || intent.getBooleanExtra(EXTRA_NEW_PACK, false)
        // Loaded only for a pack id.
        pack = if (packId != 0) db.packDao().getOne(packId) else null
        // A collection id alone means editing that collection.
        collection = if (!isPack && collectionId != 0) db.collectionDao().getOne(collectionId) else null
        // Pack values first, then collection values, else empty texts and color index 0.
        val initial = pack?.let { CollectionOrPackForm.Values(it.name, it.description, it.emoji, it.colors) }
            ?: collection?.let { CollectionOrPackForm.Values(it.name, it.description, it.emoji, it.colors) }
            ?: CollectionOrPackForm.Values("", "", "", 0)
        // The title string follows the mode, pack or collection.
        form = CollectionOrPackForm(this, binding, if (isPack) R.string.pack else R.string.collection, initial)
    }

    /**
     * The when follows onCreate's order: existing pack, new pack, existing collection, new
     * collection.
     */
    override fun save() {
        // The app's single database.
        val db = AppDatabase.get(this)
        // Local copies let the null checks smart-cast.
        val pack = pack
        // Same for the collection.
        val collection = collection
        // The first matching case decides which row is written.
        when {
            // copy keeps the pack's uid and collection.
            pack != null -> db.packDao().update(
                pack.copy(name = form.name, description = form.desc, emoji = form.emoji, colors = form.selectedColors)
            )
            // The new pack goes into collectionId, which is 0 when the intent gave none.
            isPack -> db.packDao().insert(
                DbPack(0, form.name, form.desc, collectionId, form.selectedColors, form.emoji)
            )
            // copy keeps the collection's uid.
            collection != null -> db.collectionDao().update(
                collection.copy(name = form.name, description = form.desc, emoji = form.emoji, colors = form.selectedColors)
            )
            else -> db.collectionDao().insert(DbCollection(0, form.name, form.desc, form.emoji, form.selectedColors))
        }
    }

    /**
     * Intent extra keys.
     */
    companion object {
        /**
         * Key of the pack to edit.
         */
        const val EXTRA_PACK_ID = "packId"
        /**
         * Key of the collection to edit, or of a new pack's parent.
         */
        const val EXTRA_COLLECTION_ID = "collectionId"
        /**
         * Key of the flag that asks for a new pack.
         */
        const val EXTRA_NEW_PACK = "newPack"
    }
}
