package app.live

/**
 * Sticky EventBus marker: the moments page switches to its nearby tab.
 */
class NearbyTabEvent
