package app.live

/**
 * Declares no members, so an instance carries no data.
 */
class EmptyHolder
