/*
 * Immutable state mapping keys to PK invite info, integer keys to string lists, and keys to load
 * statuses, all empty by default.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.live.pk.LivePKInviteInfo

/**
 * PK邀请状态
 */


data class LivePKInviteState(
        val pkInviteData: Map<String, LivePKInviteInfo> = emptyMap(),
        val pkInviteList: Map<Int, List<String>> = emptyMap(),
        val loading: Map<String, LoadStatus> = emptyMap()
) {
    companion object
}
