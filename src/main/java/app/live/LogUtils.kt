package app.live

/**
 * 日志扩展函数，当前不输出任何内容
 */
fun Any.log(tag: String = "test_" + this.javaClass.simpleName, block: () -> String) {
}

/**
 * The form callers use: LogUtils.log(this) { "…" } and LogUtils.d("…").
 */
object LogUtils {
    fun log(owner: Any, block: () -> String) = owner.log(block = block)

    fun d(message: String) = log { message }
}
