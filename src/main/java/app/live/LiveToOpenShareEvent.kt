/*
 * Marker class with no fields or methods, recognised only by type.
 */
package app.live

class LiveToOpenShareEvent
