package app.live

/**
 * 打开软键盘事件
 */
data class SoftKeyBoardShowEvent(val keyBoardHeight: Int)
