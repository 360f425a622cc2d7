/*
 * Carries a single integer code as an immutable value.
 */
package app.live

data class EventPublishDynamic(val code: Int)
