/*
 * Data holder for room and streamer ids, with nullable avatar, nickname and tip strings.
 */
package app.live

data class PushLiveInfo(
    val roomId: Int,
    val roomNo: Int,
    val streamerId: Int,
    val streamerAvatar: String?,
    val streamerNickname: String?,
    val tip: String?
)
