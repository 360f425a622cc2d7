package app.live

import com.velmenia.live.data.been.live.LiveBroadcasterRemindInfo

/**
 * EventBus event carrying the next broadcaster reminder to show in the room.
 */
class RemindEvent(val info: LiveBroadcasterRemindInfo)
