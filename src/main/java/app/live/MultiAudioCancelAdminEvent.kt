package app.live

/**
 * 取消管理员事件
 */
data class MultiAudioCancelAdminEvent(val memberId: Int)
