/*
 * Paces and picks members for an automatic per-member action in a live room. nextInterval supplies
 * a random wait, and pickMember returns a member only while the time given to setLastMatchTime is
 * under 20 seconds old. Each member id that pickMember returns is stored in lastSendTimes and
 * skipped for the next 60 seconds.
 */
package com.velmenia.live.business.live.utils

import android.util.SparseArray
import app.live.DebugLogger
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.data.been.UserListBean
import java.util.Random

object LiveLightHelper {

    /**
     * Last time each member id was returned, in epoch milliseconds. Entries are never removed.
     */
    private val lastSendTimes = SparseArray<Long>()

    private val logger by lazy { DebugLogger(LiveLightHelper::class.java.simpleName) }
    val random by lazy { Random() }

    /**
     * Starts at 0, so pickMember returns null until setLastMatchTime is called.
     */
    private var lastMatchTime: Long = 0L

    fun setLastMatchTime(time: Long) {
        lastMatchTime = time
    }

    // Random delay in ms: mostly a few seconds, rarely very short or long
    fun nextInterval(): Long {
        val next = random.nextFloat()

        // Bands by roll: below 0.05 gives 100–399 ms, below 0.50 gives 2000–3999 ms, below 0.95
        // gives 3000–7999 ms, and the rest give 6000–15999 ms.
        val next2 = when {
            next < 0.05f -> 100L + random.nextInt(300)
            next < 0.50f -> 2 * 1000L + random.nextInt(2000)
            next < 0.95f -> 3 * 1000L + random.nextInt(5 * 1000)
            else         -> 6 * 1000L + random.nextInt(10 * 1000)
        }

        logger.info("next $next2")

        return next2
    }

    // Picks a random member other than the current user, only within 20 s of the last match
    // and at most once per member every 60 s
    fun pickMember(list: List<UserListBean.ContentBean>?): UserListBean.ContentBean? {
        val match = System.currentTimeMillis() - lastMatchTime > 20 * 1000
        if (match) return null

        return list?.let { members ->
            if (members.isEmpty()) return null

            // A single entry that is the current user would wrap back onto itself below, so it is
            // rejected here.
            if (members.size == 1) {
                members.firstOrNull()?.let {
                    if (it.id == getUser().id) {
                        return null
                    }
                }
            }

            val index = random.nextInt(members.size)

            val member = members[index]

            // Steps to the next entry and wraps at the end: with 3 members and the user at index
            // 2, index 0 is used.
            var realMember = if (member.id == getUser().id) {
                members[(index + 1) % members.size]
            } else {
                member
            }

            val lastSendTime = lastSendTimes[realMember.id] ?: 0L

            if (System.currentTimeMillis() - lastSendTime < 60 * 1000) {
                logger.info("total ${members.size} member ${realMember.nickName} filter same user in 60 sec")
                return null
            }

            logger.info("total ${members.size} member ${realMember.nickName}")

            // The time is recorded before the member is returned, so a repeat pick of the same id
            // within 60 s yields null.
            realMember.apply {
                lastSendTimes.put(id, System.currentTimeMillis())
            }
        }
    }


}
