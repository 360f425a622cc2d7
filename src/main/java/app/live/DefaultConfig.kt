/*
 * Holds one global mutable setting, limit, which starts at 9 and is shared across the process.
 */
package app.live

/**
 *  @des 默认配置类
 */
class DefaultConfig {
    companion object {
        var limit = 9
    }
}
