/*
 * Declares an empty interface that types can implement as a tag.
 */
package app.live

interface Marker
