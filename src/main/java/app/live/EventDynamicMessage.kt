/*
 * Carries a dynamic-message count; equality and hashing compare only that count.
 */
package app.live

data class EventDynamicMessage(
        val messageCount: Int
)
