package app.live

/**
 * 日志扩展函数，当前不输出任何内容
 */
fun Any.log(tag: String = "test_" + this.javaClass.simpleName, block: () -> String) {
}
