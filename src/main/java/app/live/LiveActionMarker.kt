/*
 * Declares an empty marker interface with no members.
 */
package app.live

interface LiveActionMarker
