package app.live

/** Posted by CrazyCarHandler when the running light stops on a product cell. */
class ProductIndexEvent(val index: Int)
