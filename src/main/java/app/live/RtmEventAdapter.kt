package app.live

import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmMessage

/**
 * 用户可以通过 RtmClientListener 监听 RTM 事件，重载不同的回调函数。
 *
 *
 * This class is to help user implementing RtmClientListener. User only need to extend this class and
 * override the interested callbacks.
 *
 *
 * [RtmClientListener]
 */
// ADAPTER
open class RtmEventAdapter : RtmClientListener {

    /**
     * Empty bodies let subclasses override only the callbacks they need.
     */
    override fun onPeersOnlineStatusChanged(map: MutableMap<String, Int>?) {}

    /**
     * Both arguments are nullable, so overrides must handle null.
     */
    override fun onMessageReceived(rtmMessage: RtmMessage?, s: String?) {}

}
