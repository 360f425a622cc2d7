package app.live

import com.velmenia.live.business.live.video.roominfo.RoomState
import com.velmenia.live.data.been.JoinRoomBean
import com.velmenia.live.data.been.LiveEndInfoBean
import com.velmenia.live.data.been.LiveListPageBean

/**
 * What a video live room screen knows about one room: its list item, the join response, the end
 * statistics once the live has ended, and the room state with the server's tip when entry was
 * refused.
 */
data class RoomMemberInfo(
    val joinRoomBean: JoinRoomBean? = null,
    val liveItem: LiveListPageBean.LiveItemPageBean = LiveListPageBean.LiveItemPageBean(),
    val liveEndInfo: LiveEndInfoBean? = null,
    val state: RoomState = RoomState.NORMAL,
    val stateTip: String? = null
)
