/*
 * Models one floating gift row: who sent which gift to whom, with a display lifetime derived from
 * price and count. Until activate() stamps the start time, activeTimestamp is 0 and deathTimestamp
 * equals the duration alone; after that it is an absolute clock time. merge adds the counts of
 * gifts sharing a key and may extend the remaining life by two seconds.
 */
package com.velmenia.live.business.live.animations.gifts.float_

import com.velmenia.live.data.been.GiftListBean
import com.velmenia.live.data.been.IMTransInfo
import com.velmenia.live.data.been.IMUserInfo

import java.util.Comparator

class LiveFloatGiftInfo(
        val user: IMUserInfo,
        val giftReceivedUser: IMUserInfo,
        val gift: GiftListBean,
        private var activeTimestamp: Long = 0) {

    /**
     * With price 5 and amount 2 this gives 3000 + 1000 = 4000 ms. Price 10 with amount 3 gives
     * 6000, capped to 5000. A null or non-positive price gives 3000.
     */
    val duration: Long
        get() {
            val price = gift.giftPrice

            return if (price != null && price > 0) {
                // max 5 seconds
                minOf(5000L, (3000L + price * gift.giveAmount * 100L))
            } else {
                3000
            }
        }

    val deathTimestamp: Long
        get() = activeTimestamp + duration

    /**
     * Same sender, receiver and gift id share a key, which is what merge and the adapter's lookups
     * compare.
     */
    val key: String
        get() = "${user.id}_${giftReceivedUser.id}_${gift.id}"

    // only gifts started by activate() pass this check
    val isActive: Boolean
        get() {
            return deathTimestamp > System.currentTimeMillis() / 2
        }

    fun activate() {
        activeTimestamp = System.currentTimeMillis()
    }

    fun merge(data: LiveFloatGiftInfo) {
        if (data.key != key) return
        gift.giveAmount += data.gift.giveAmount
        // A row with 1500 ms left is pushed to 3500 ms. For an inactive entry only the count
        // grows, which still lengthens its duration.
        if (isActive && deathTimestamp - System.currentTimeMillis() < 2000) {
            activeTimestamp += 2000
        }
    }

    override fun toString(): String {
        val countAmount = gift.giveAmount
        val price = gift.giftPrice
        val stateString = if (isActive) {
            (deathTimestamp - System.currentTimeMillis()) / 1000
        } else {
            "has not active"
        }
        return "[id:$key][countAmount:$countAmount][price:${price ?: -1}][death:${stateString}]"
    }

    companion object {

        /**
         * Orders entries by ascending deathTimestamp, used for both the cache sort and the choice
         * of the next expiry.
         */
        val SORT_DEATH_TIMESTAMP: Comparator<LiveFloatGiftInfo> by lazy {
            Comparator<LiveFloatGiftInfo> { o1, o2 ->
                if (o2.deathTimestamp < o1.deathTimestamp) {
                    1
                } else {
                    -1
                }
            }
        }

        /**
         * Returns null when the user, the receiver or the gift is missing.
         */
        fun createFrom(data: IMTransInfo): LiveFloatGiftInfo? {
            val user = data.user ?: return null
            val giftReceivedUser = data.giftReceivedUser ?: return null
            val gift = data.gift ?: return null
            // activeTimestamp defaults to 0, so the new entry stays inactive until activate().
            return LiveFloatGiftInfo(user, giftReceivedUser, gift)
        }
    }
}
