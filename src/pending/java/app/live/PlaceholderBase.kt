/*
 * An open, empty subclass of EventBase that adds no members.
 */
package app.live

open class PlaceholderBase : EventBase()
