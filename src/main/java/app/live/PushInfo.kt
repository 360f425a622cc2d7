/*
 * Turns a push notification Intent into a typed payload paired with its type string. For enterRoom
 * it builds a PushLiveInfo from the room and owner extras. For taskBoxGiftMember it builds a
 * PushTaskBoxGift from the level, the title and a parsed gift list.
 */
package app.live

import android.content.Intent
import com.velmenia.live.data.been.task.PushTaskBoxGift
import com.velmenia.live.data.been.task.PushTaskBoxGiftItem

data class PushInfo(val type: String, val extra: Any) {

    companion object {

        /**
         *  Builds the push payload from the intent extras; returns null for unsupported types.
         */
        fun fromIntent(intent: Intent): PushInfo? {
            // pi stays null unless one branch matches, which includes an Intent with no type
            // extra.
            var pi: PushInfo? = null
            val type = intent.getStringExtra("type")
            if (type == "enterRoom") {
                // Integer.parseInt throws NumberFormatException when an id extra is missing or not
                // numeric, so fromIntent throws for such an intent instead of returning null.
                val pushBeen = PushLiveInfo(
                    roomId = Integer.parseInt(intent.getStringExtra("roomId")),
                    roomNo = Integer.parseInt(intent.getStringExtra("roomNo")),
                    streamerId = Integer.parseInt(intent.getStringExtra("roomOwnerId")),
                    streamerAvatar = intent.getStringExtra("roomOwnerProfilePicture"),
                    streamerNickname = intent.getStringExtra("roomOwnerNickName"),
                    tip = intent.getStringExtra("NOTIFICATION_BODY")
                )
                pi = PushInfo(type, pushBeen)
            } else if (type == "taskBoxGiftMember") {
                // A null result from parseList becomes an empty list, so giftList is never null.
                val list = JsonListParser.parseList(
                    intent.getStringExtra("giftList"), PushTaskBoxGiftItem::class.java
                ) ?: listOf()
                // A missing level becomes -1 and a missing title becomes "", but a level that is
                // present and not numeric still throws.
                val pushBeen = PushTaskBoxGift(
                    level = Integer.parseInt(intent.getStringExtra("level") ?: "-1"),
                    roomTitle = intent.getStringExtra("roomTitle") ?: "",
                    giftList = list
                )
                pi = PushInfo(type, pushBeen)
            }
            return pi
        }
    }
}
