package app.live

import io.agora.rtm.RtmCallEventListener

/**
 * The RTM call-invitation callbacks plus the answer to a peer online-status query
 * (AppRtmCallManager.queryPeersOnlineStatus ends in one onOnlineStatus per peer).
 */
interface RtmClientCallListener : RtmCallEventListener {
    fun onOnlineStatus(peerUid: String, online: Boolean)
}
