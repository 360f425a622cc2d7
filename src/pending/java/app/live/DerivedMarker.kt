/*
 * Declares an empty interface that extends BaseMarker without adding members.
 */
package app.live

interface DerivedMarker : BaseMarker
