package app.live

/**
 * 一个 Java Kotlin 通用的 kotlin 单例类
 */
object UnitValue {
    /**
     * Prints the same text as kotlin.Unit, so both read alike.
     */
    override fun toString(): String {
        return "kotlin.Unit"
    }
}
