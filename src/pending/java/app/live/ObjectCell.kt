package app.live

/**
 * A [Cell] wrapping around an arbitrary object.
 *
 */
class ObjectCell(): Cell {
    @JvmField
    var value: Any? = null;
}
