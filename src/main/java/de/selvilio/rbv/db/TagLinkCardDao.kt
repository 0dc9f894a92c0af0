/*
 * Declares the Room queries for db_tag_link_card, which pairs a tagId with a cardId. The lookups
 * return tag ids, and the export methods return open Cursors that the caller must close.
 */
package de.selvilio.rbv.db

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/**
 * API for accessing {@link DbTagLinkCard} objects from RoomDB.
 * @see DbTagLinkCard for details on the data model.
 */
@Dao
interface TagLinkCardDao {

        @Insert
        fun insert(dbTagLinkCard: DbTagLinkCard): Long

        /**
         * DISTINCT drops repeats when several cards in the pack carry the same tag; the query by
         * card below keeps them.
         */
        @Query("SELECT DISTINCT tagId FROM db_tag_link_card WHERE cardId IN (SELECT uid FROM db_card WHERE pack=:packId)")
        fun getAllTagIdsByPack(packId: Int): List<Int>

        @Query("SELECT tagId FROM db_tag_link_card WHERE cardId=:cardId")
        fun getAllTagIdsByCard(cardId: Int): List<Int>

        @Query("SELECT EXISTS (SELECT 1 FROM db_tag_link_card WHERE tagId=:tagId AND cardId=:cardId LIMIT 1)")
        fun existsTagLinkCard(tagId: Int, cardId: Int): Boolean

        @Query("SELECT * FROM db_tag_link_card")
        fun getAllExport(): Cursor

        @Query("SELECT * FROM db_tag_link_card WHERE cardId IN (SELECT uid FROM db_card WHERE pack IN (SELECT uid FROM db_pack WHERE collection=:collectionId))")
        fun getAllExportByCollection(collectionId: Int): Cursor

        /**
         * Removes every row for the tag and card pair; a missing pair changes nothing.
         */
        @Query("DELETE FROM db_tag_link_card WHERE tagId=:tagId AND cardId=:cardId")
        fun deleteTagLinkCard(tagId: Int, cardId: Int)

}
