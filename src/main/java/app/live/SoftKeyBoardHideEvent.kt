package app.live

/**
 * 描述    ：键盘隐藏事件
 */
data class SoftKeyBoardHideEvent(val keyBoardHeight: Int)
