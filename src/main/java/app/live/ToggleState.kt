package app.live

/**
 * Mutable holder, so every reference sees changes to enabled.
 */
internal class ToggleState(
    var enabled: Boolean
)
