/*
 * Shows at most three floating gift rows and queues the rest in a cache of at most 21 entries.
 * addGift converts incoming data, and addActiveGift then does one of three things: it merges the
 * gift into a shown row with the same key, inserts it when fewer than three rows are shown, or
 * else hands it to cacheGift, which merges by key there too. One Rx timer at a time fires at the
 * earliest end time and calls clearExpiredGifts. That method drops ended rows and promotes the
 * first cached gift, and every path re-arms the timer through scheduleReleaseTask.
 */
package com.velmenia.live.business.live.animations.gifts.float_

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.live.LiveFloatGiftViewHolder
import app.live.observeOnMain
import app.live.subscribeOnIO

import com.velmenia.live.R
import app.live.DebugLogger
import com.velmenia.live.core.utils.extensions.inflate2
import com.velmenia.live.data.been.IMTransInfo

import io.reactivex.disposables.Disposable
import io.reactivex.Observable

import java.util.Collections
import java.util.concurrent.TimeUnit

class LiveFloatGiftAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val logger: DebugLogger by lazy { DebugLogger(javaClass.simpleName) }

    private val maxActiveCount = 3

    /**
     * Waiting gifts are never activated, so their activeTimestamp is 0 and sorting by
     * deathTimestamp orders them by duration, shortest first.
     */
    private val cachedGifts = mutableListOf<LiveFloatGiftInfo>()

    /**
     * Rows on screen, where adapter positions are indexes into this list.
     */
    private val activeGifts = mutableListOf<LiveFloatGiftInfo>()

    /**
     * The single pending expiry timer, disposed and replaced on each scheduleReleaseTask call.
     */
    private var releaseTask: Disposable? = null

    override fun getItemCount(): Int {
        return activeGifts.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? LiveFloatGiftViewHolder)?.bind(activeGifts[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LiveFloatGiftViewHolder(parent.inflate2(R.layout.item_live_anim_gift_float))
    }

    private fun addActiveGift(data: LiveFloatGiftInfo) {
        // Matching by key means a repeat of the same sender, receiver and gift updates its row
        // instead of adding one.
        val exitsGift = activeGifts.firstOrNull { it.key == data.key }
        if (exitsGift != null) {
            exitsGift.merge(data)
            val index = activeGifts.indexOf(exitsGift)
            if (index >= 0) {
                notifyItemChanged(index)
            }
            logger.info("internalAdd merge notifyItem $exitsGift")
        } else if (activeGifts.size < maxActiveCount) {
            // Stamps the start time, so deathTimestamp becomes now plus duration.
            data.activate()
            val size = activeGifts.size
            var insertIndex = 0
            // Inserts before the first row that ends earlier than the new one. For example, with
            // ends [9000, 7000] a gift ending at 8000 gets insertIndex 1, giving [9000, 8000,
            // 7000]. If no row ends earlier, the loop leaves insertIndex at size and the gift is
            // appended.
            for (index in 0 until size) {
                val compareData = activeGifts[index]
                if (compareData.deathTimestamp < data.deathTimestamp) {
                    insertIndex = index
                    logger.info("locked insertIndex [$insertIndex]")
                    break
                }
                insertIndex = index + 1
            }
            activeGifts.add(insertIndex, data)
            notifyItemInserted(insertIndex)
            logger.info("internalAdd append [mark active] $insertIndex $data")
        } else {
            cacheGift(data)
        }
        // Re-arms after every change, since a new row may end sooner or a merge may have extended
        // one.
        scheduleReleaseTask()
        onGiftsChanged()
    }

    private fun clearExpiredGifts() {
        logger.info("clearExpiredFloatGift")
        val iterator = activeGifts.iterator()
        while (iterator.hasNext()) {
            val gift = iterator.next()
            // With the one-second margin, a row ending 500 ms from now is also removed in this
            // pass.
            if (gift.deathTimestamp <= System.currentTimeMillis() + 1000) {
                // The index is taken before removal, so it is the row's current adapter position
                // after earlier removals in the loop.
                val index = activeGifts.indexOf(gift)
                if (index >= 0) {
                    iterator.remove()
                    notifyItemRemoved(index)
                }
            }
        }
        // Only one cached gift is promoted per pass. addActiveGift then re-arms the timer, and if
        // both lists are empty no timer is left.
        val cachedGift = cachedGifts.firstOrNull()
        if (cachedGift != null && activeGifts.size < maxActiveCount) {
            cachedGifts.remove(cachedGift)
            addActiveGift(cachedGift)
        } else if (activeGifts.isNotEmpty()) {
            scheduleReleaseTask()
        }
        onGiftsChanged()
    }

    private fun scheduleReleaseTask() {
        releaseTask?.dispose()
        if (activeGifts.isEmpty()) {
            return
        }
        // The comparator orders by ascending deathTimestamp, so this picks the row that ends
        // first.
        val nextGift = activeGifts.minWithOrNull(LiveFloatGiftInfo.SORT_DEATH_TIMESTAMP)
        val deathTimestamp = nextGift?.deathTimestamp ?: 0L
        // The delay is floored at one second. A row ending 300 ms from now, or one already past,
        // waits 1000 ms.
        val delay = (deathTimestamp - System.currentTimeMillis()).coerceAtLeast(1000L)
        logger.info("startReleaseTask ${delay / 1000} . nextDeathTimestamp $deathTimestamp")
        // The timer emits once, and clearExpiredGifts runs on the scheduler chosen by
        // observeOnMain.
        releaseTask = Observable
                .timer(delay, TimeUnit.MILLISECONDS)
                .subscribeOnIO()
                .observeOnMain()
                .doOnNext {
                    clearExpiredGifts()
                }
                .subscribe()
    }

    /**
     * Only stops the timer; both lists are kept, and the next addGift schedules a new one.
     */
    fun cancelReleaseTask() {
        releaseTask?.dispose()
    }

    /**
     * Data missing the user, receiver or gift is dropped silently.
     */
    fun addGift(data: IMTransInfo) {
        LiveFloatGiftInfo.createFrom(data)?.let { giftInfo ->
            addActiveGift(giftInfo)
        }
    }

    private fun cacheGift(data: LiveFloatGiftInfo) {
        logger.info("cacheGift $data")
        val exitsGift = cachedGifts.firstOrNull { it.key == data.key }
        if (exitsGift != null) {
            exitsGift.merge(data)
            logger.info("cacheGift merge $exitsGift")
        } else {
            cachedGifts.add(data)
            logger.info("cacheGift add $exitsGift")
        }
        // After sorting, the trim below keeps the 21 shortest-lived entries and drops the longer
        // ones.
        Collections.sort(cachedGifts, LiveFloatGiftInfo.SORT_DEATH_TIMESTAMP)
        // keep at most 21 entries
        val iterator = cachedGifts.iterator()
        var count = 0
        while (iterator.hasNext()) {
            iterator.next()
            if (count > 20) {
                iterator.remove()
            } else {
                count++
            }
        }
    }

    private fun onGiftsChanged() {
        // Called whenever the active or cached gifts change
    }
}
