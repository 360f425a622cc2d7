package app.live

/**
 * Has no members, so implementing it adds no behaviour.
 */
interface Marker
