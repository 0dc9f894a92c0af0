package de.selvilio.rbv.db;

import androidx.annotation.Nullable;
import androidx.room.Embedded;

/**
 * A card with the colors of its pack and its tags, as "emoji emoji name name" (null without tags).
 */
public class CardWithMeta {

	@Embedded
	public DbCard card;

	public int packColor;

	@Nullable
	public String tagNames;

	public void setCard(DbCard card) {
		this.card = card;
	}

	public void setPackColor(int packColor) {
		this.packColor = packColor;
	}
}
