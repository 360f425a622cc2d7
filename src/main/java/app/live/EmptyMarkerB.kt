/*
 * Declares a class with no members, so its instances carry only their type.
 */
package app.live

class EmptyMarkerB
