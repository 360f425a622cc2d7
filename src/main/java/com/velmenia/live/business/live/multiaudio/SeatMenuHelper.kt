/*
 * Decides which action menu to offer when a seat in a multi-audio room is tapped. It uses the
 * viewer's identity in roomInfo, the tapped seat's index and the list of seat records. The method
 * first derives flags for the tapped seat: empty, locked, held by the current user, by the room
 * owner, by an admin or by a host. It then walks a fixed branch tree, first by identity 0 to 4,
 * then by whether the seat is seat 0, then by those flags. The result leaves only through cb as a
 * list of action keys, and some branches call cb not at all or show a toast instead.
 */
package com.velmenia.live.business.live.multiaudio

import app.live.DebugLogger
import com.velmenia.live.R
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.showToast
import com.velmenia.live.data.been.LiveMultiAudioRoomInfo
import com.velmenia.live.data.been.live.multiaudio.LiveSeatInfo

/**
 * Holds no state apart from the lazily created logger, so showSeatMenu needs no setup before it is
 * called.
 */
object SeatMenuHelper {
    private val logger by lazy {
        DebugLogger(javaClass.simpleName)
    }

    /**
     * Calls cb with the seat index, the seat's record (null when no record has that index) and the
     * action keys in the order written. cb is called at most once per call, and not at all for
     * identities outside 0 to 4 or for the branches left empty.
     */
    fun showSeatMenu(
        positionIndex: Int,
        roomInfo: LiveMultiAudioRoomInfo,
        seatInfos: List<LiveSeatInfo>,
        cb: (Int, LiveSeatInfo?, List<String>) -> Unit
    ) {

        // If the list holds duplicate micIndex values, the first matching record wins.
        val micInfo = seatInfos.find { it.micIndex == positionIndex }
        // True only for seat index 0, whoever sits there.
        val isHomeOwner = positionIndex == 0
        val clickedOwner = micInfo?.memberId == getUser().id
        // Compares the occupant with the room owner id, whichever seat they sit on.
        val isBroadcaster = micInfo?.memberId == roomInfo.roomOwnerId

        // The seat record encodes admin and host as the number 1 and lock as a Boolean; any other
        // number reads as false.
        val isAdmin = micInfo?.isAdmin == 1
        val isFakeHost = micInfo?.isHost == 1
        val isClose = micInfo?.isLocked == true
        // This is true exactly when micInfo is null, so every branch below that passes micInfo
        // under isEmpty passes null.
        val isEmpty = seatInfos.none { it.micIndex == positionIndex }

        // whether the current user sits on seat 0
        val hostInfo = seatInfos.find { it.micIndex == 0 }
        // Only identity 3 reads this, to decide whether lock, unlock and kick appear on other
        // seats.
        val isHostInfo = hostInfo?.memberId == getUser().id

        logger.info(
            "dealSeat identity ${roomInfo.identity} " +
                    "index $positionIndex " +
                    "broadcasterSeat $isHomeOwner " +
                    "clickedSelf $clickedOwner " +
                    "lockedSeat $isClose " +
                    "emptySeat $isEmpty"
        )
        // Any identity outside 0 to 4 falls through with no menu and no toast.
        when (roomInfo.identity) {
            // Identity 0 only ever sees information, link, gift and report; it gets no lock, kick
            // or host actions.
            0 -> {
                // true means any seat other than 0; the else branch handles seat 0.
                when (!isHomeOwner) {
                    true ->
                        when {
                            clickedOwner -> {
                                cb(positionIndex, micInfo, listOf("information"))
                            }
                            // Empty seats other than 0 offer link, with a null record.
                            isEmpty -> {
                                cb(positionIndex, micInfo, listOf("link"))
                            }
                            isClose -> {
                                // locked seat: no menu
                            }
                            else -> {
                                cb(positionIndex, micInfo, listOf("information", "gift", "report"))
                            }
                        }
                    else -> when {
                        clickedOwner -> {
                            // own seat: no menu
                        }
                        // Tapping an empty seat 0 shows a toast instead of a menu, and cb is not
                        // called.
                        isEmpty -> {
                            showToast(R.string.you_are_not_the_presenter_and)
                        }
                        isClose -> {
                            // locked seat: no menu
                        }
                        else -> {
                            cb(positionIndex, micInfo, listOf("information", "gift", "report"))
                        }
                    }
                }
            }
            // Identity 1 adds lock, unlock, kick and host toggles, but admins and the room owner
            // still get only information, gift and report.
            1 -> {
                when (!isHomeOwner) {
                    true ->
                        when {
                            clickedOwner -> {
                                cb(positionIndex, micInfo, listOf("information", "lock"))
                            }
                            isEmpty -> {
                                cb(positionIndex, micInfo, listOf("link", "lock"))
                            }
                            // A locked seat offers link alongside unlock.
                            isClose -> {
                                cb(positionIndex, micInfo, listOf("link", "unlock"))
                            }
                            isAdmin || isBroadcaster -> {
                                cb(positionIndex, micInfo, listOf("information", "gift", "report"))
                            }
                            else -> {
                                // Example: a plain member with isHost 1 gets information, kick,
                                // lock, cancelHost, gift, report; with isHost 0 the fourth key
                                // becomes setHost.
                                cb(
                                    positionIndex,
                                    micInfo,
                                    listOf(
                                        "information", "kick", "lock",
                                        if (isFakeHost) "cancelHost" else "setHost",
                                        "gift", "report"
                                    )
                                )
                            }
                        }
                    else ->
                        when {
                            clickedOwner -> {
                                // own seat: no menu
                            }
                            isEmpty -> {
                                // Empty seat 0 can only be locked here; link is not offered.
                                cb(positionIndex, micInfo, listOf("lock"))
                            }
                            isClose -> {
                                cb(positionIndex, micInfo, listOf("unlock"))
                            }
                            isAdmin || isBroadcaster -> {
                                cb(positionIndex, micInfo, listOf("information", "gift", "report"))
                            }
                            else -> {
                                // Seat 0 offers cancelHost whatever isHost holds.
                                cb(
                                    positionIndex,
                                    micInfo,
                                    listOf("information", "kick", "lock", "cancelHost", "gift", "report")
                                )
                            }
                        }
                }
            }
            // Identity 2 has no exception for admins or the room owner, so every occupant can be
            // kicked. On occupied seats both the host and admin toggles appear. Seat 0 differs
            // from the others only in the else branch, where it always shows cancelHost and puts
            // the admin toggle before it.
            2 -> {
                when (!isHomeOwner) {
                    true ->
                        when {
                            clickedOwner -> {
                                cb(positionIndex, micInfo, listOf("information", "lock"))
                            }
                            isEmpty -> {
                                cb(positionIndex, micInfo, listOf("link", "lock"))
                            }
                            isClose -> {
                                cb(positionIndex, micInfo, listOf("link", "unlock"))
                            }
                            else -> {
                                // Example: a member with isHost 1 and isAdmin 0 gets information,
                                // kick, lock, cancelHost, setAdmin, gift, report.
                                cb(
                                    positionIndex,
                                    micInfo,
                                    listOf(
                                        "information", "kick", "lock",
                                        if (isFakeHost) "cancelHost" else "setHost",
                                        if (isAdmin) "cancelAdmin" else "setAdmin",
                                        "gift", "report"
                                    )
                                )
                            }
                        }
                    else ->
                        when {
                            clickedOwner -> {
                                cb(positionIndex, micInfo, listOf("information", "lock"))
                            }
                            isEmpty -> {
                                cb(positionIndex, micInfo, listOf("link", "lock"))
                            }
                            isClose -> {
                                cb(positionIndex, micInfo, listOf("link", "unlock"))
                            }
                            else -> {
                                cb(
                                    positionIndex,
                                    micInfo,
                                    listOf(
                                        "information", "kick", "lock",
                                        if (isAdmin) "cancelAdmin" else "setAdmin",
                                        "cancelHost", "gift", "report"
                                    )
                                )
                            }
                        }
                }
            }
            // For identity 3 the viewer's own seat matters: lock, unlock and kick on seats other
            // than 0 appear only while the current user sits on seat 0.
            3 -> {
                when (!isHomeOwner) {
                    true -> {
                        when {
                            clickedOwner -> {
                                cb(positionIndex, micInfo, listOf("information"))
                            }
                            isEmpty -> {
                                if (isHostInfo) {
                                    cb(positionIndex, micInfo, listOf("link", "lock"))
                                } else {
                                    cb(positionIndex, micInfo, listOf("link"))
                                }
                            }
                            // Without isHostInfo a locked seat gets no callback at all.
                            isClose -> {
                                if (isHostInfo) {
                                    cb(positionIndex, micInfo, listOf("link", "unlock"))
                                }
                            }
                            else -> {
                                if (isHostInfo) {
                                    // Even from seat 0, the room owner, admins and hosts cannot be
                                    // kicked or locked. Example: a plain member on seat 2 gives
                                    // information, kick, lock, gift, report, while an admin there
                                    // gives information, gift, report.
                                    if (isBroadcaster || isAdmin || isFakeHost) {
                                        cb(positionIndex, micInfo, listOf("information", "gift", "report"))
                                    } else {
                                        cb(positionIndex, micInfo, listOf("information", "kick", "lock", "gift", "report"))
                                    }
                                } else {
                                    cb(positionIndex, micInfo, listOf("information", "gift", "report"))
                                }
                            }
                        }
                    }
                    else -> {
                        // Under identity 3, seat 0 never offers lock or kick, and a locked seat 0
                        // gets no menu.
                        when {
                            clickedOwner -> {
                                cb(positionIndex, micInfo, listOf("information"))
                            }
                            isEmpty -> {
                                cb(positionIndex, micInfo, listOf("link"))
                            }
                            isClose -> {
                                // locked seat: no menu
                            }
                            else -> {
                                cb(positionIndex, micInfo, listOf("information", "gift", "report"))
                            }
                        }
                    }
                }
            }
            // Seats other than 0 get exactly the identity 1 menus. Seat 0 differs from identity 1
            // by offering information on the own seat and by adding link to the empty and locked
            // cases.
            4 -> {
                when (!isHomeOwner) {
                    true -> {
                        when {
                            clickedOwner -> {
                                cb(positionIndex, micInfo, listOf("information", "lock"))
                            }
                            isEmpty -> {
                                cb(positionIndex, micInfo, listOf("link", "lock"))
                            }
                            isClose -> {
                                cb(positionIndex, micInfo, listOf("link", "unlock"))
                            }
                            isBroadcaster || isAdmin -> {
                                cb(positionIndex, micInfo, listOf("information", "gift", "report"))
                            }
                            else -> {
                                cb(
                                    positionIndex,
                                    micInfo,
                                    listOf(
                                        "information", "kick", "lock",
                                        if (isFakeHost) "cancelHost" else "setHost",
                                        "gift", "report"
                                    )
                                )
                            }
                        }
                    }
                    else -> {
                        when {
                            clickedOwner -> {
                                cb(positionIndex, micInfo, listOf("information"))
                            }
                            isEmpty -> {
                                cb(positionIndex, micInfo, listOf("link", "lock"))
                            }
                            isClose -> {
                                cb(positionIndex, micInfo, listOf("link", "unlock"))
                            }
                            isBroadcaster || isAdmin -> {
                                cb(positionIndex, micInfo, listOf("information", "gift", "report"))
                            }
                            else -> {
                                cb(
                                    positionIndex,
                                    micInfo,
                                    listOf("information", "kick", "lock", "cancelHost", "gift", "report")
                                )
                            }
                        }
                    }
                }
            }
        }
    }

}
