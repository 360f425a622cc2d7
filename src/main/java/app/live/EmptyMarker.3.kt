package app.live

/**
 * Has no members, so two instances are equal only when identical.
 */
class EmptyMarker
