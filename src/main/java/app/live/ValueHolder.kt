package app.live

/**
 * 带值
 */
class ValueHolder(
    actionType: Int,
    pos: Int,
    val value: Int
)
