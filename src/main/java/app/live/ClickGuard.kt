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

    private val lastClickById = HashMap<Int, Long>()

    /**
     * True when the previous accepted click was less than [intervalMs] ago; a false result
     * restarts the window, like [isRapidClick].
     */
    @JvmStatic
    @JvmOverloads
    fun isFastClick(intervalMs: Int = 300): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastClickTime < intervalMs) {
            return true
        }
        lastClickTime = now
        return false
    }

    @JvmStatic
    fun isFastDoubleClick(): Boolean = isFastClick()

    /** The same guard, kept apart for one view id. */
    @JvmStatic
    fun isFastClickOn(viewId: Int, intervalMs: Long): Boolean {
        val now = System.currentTimeMillis()
        val last = lastClickById[viewId]
        if (last != null && now - last < intervalMs) {
            return true
        }
        lastClickById[viewId] = now
        return false
    }
}
