package app.live

/**
 * 防止快速点击
 *
 */
object ClickGuard {

    private var lastClickTime: Long = 0L

    /**
     * Reading this has a side effect: a false result restarts the 300 ms window.
     */
    val isRapidClick: Boolean
        get() {
            if (System.currentTimeMillis() - lastClickTime < 300L) {
                return true
            }
            lastClickTime = System.currentTimeMillis()
            return false
        }
}
