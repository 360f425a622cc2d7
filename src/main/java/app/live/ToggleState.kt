/*
 * Holds a single mutable enabled flag, set at construction.
 */
package app.live

class ToggleState(
    var enabled: Boolean
)
