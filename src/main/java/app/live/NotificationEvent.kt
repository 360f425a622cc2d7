/*
 * Event wrapper carrying one string; as a data class it compares by that value.
 */
package app.live

data class NotificationEvent(val value: String)
