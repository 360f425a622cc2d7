/*
 * An event class with no fields, so its type alone is the signal.
 */
package app.live

class DiamondsRefreshEvent
