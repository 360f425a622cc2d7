package app.live

import com.velmenia.live.data.been.HostTaskExpDto

/**
 * 开播房间创建成功事件。
 */
data class LiveRoomCreatedEvent(
    val roomId: Int,
    val taskDto: HostTaskExpDto?
)
