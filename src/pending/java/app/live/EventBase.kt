/*
 * Open subclass of CollectionUtils that adds no members of its own.
 */
package app.live

open class EventBase : CollectionUtils() {

}
