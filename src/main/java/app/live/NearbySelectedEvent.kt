package app.live

/**
 * EventBus marker posted when the nearby moments tab is selected; the nearby page then asks for
 * the location permission if it is still missing.
 */
class NearbySelectedEvent
