package de.selvilio.rbv.utils

import com.vanniktech.emoji.emojis

object StringTools {
    /** The first emoji of [text], "" when it holds none. */
    fun firstEmoji(text: String): String = text.emojis().firstOrNull()?.emoji?.unicode ?: ""
}
