package app.live

object GlobalFlag{
    /**
     * Process-wide mutable state, false until a caller sets it.
     */
    var enabled = false
}
