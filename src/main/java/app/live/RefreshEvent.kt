package app.live

/**
 * EventBus message asking subscribers to refresh something: type names what changed (for example
 * "refresh_DIAMONDS" or "LOGIN_SUCCESS"), and value and extra carry optional payloads whose types
 * each type defines.
 */
class RefreshEvent @JvmOverloads constructor(
    @JvmField var type: String = "",
    @JvmField var value: Any? = null,
    @JvmField var extra: Any? = null
) {
    override fun toString(): String = "RefreshEvent(type=$type, value=$value, extra=$extra)"
}
