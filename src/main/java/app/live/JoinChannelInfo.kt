package app.live

import io.agora.rtm.RtmChannel

/** An RTM channel that was joined, under the name it was joined with. */
class JoinChannelInfo(val channelName: String, val rtmChannel: RtmChannel)
