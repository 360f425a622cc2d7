package app.live

import com.velmenia.live.data.been.GiftListBean

/**
 * EventBus event: a gift whose full-screen effect should be queued in the current room.
 */
class FullScreenEffectEvent(val effect: GiftListBean)
