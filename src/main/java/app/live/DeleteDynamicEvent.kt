package app.live

/** EventBus event: a moment was deleted (deleted = true on success). */
data class DeleteDynamicEvent(val deleted: Boolean)
