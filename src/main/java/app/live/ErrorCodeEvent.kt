package app.live

/** EventBus event: the server refused a request with an error code (code says which case). */
data class ErrorCodeEvent(val code: Int)
