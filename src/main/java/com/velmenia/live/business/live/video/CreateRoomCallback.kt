/*
 * Posts a LiveRoomCreatedEvent that carries the create result code and the optional host task
 * data.
 */
package com.velmenia.live.business.live.video

import app.live.LiveRoomCreatedEvent
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.data.been.HostTaskExpDto

object CreateRoomCallback : (Int, HostTaskExpDto?) -> Unit {
    override fun invoke(code: Int, dto: HostTaskExpDto?) {
        postEvent(LiveRoomCreatedEvent(code, dto))
    }
}
