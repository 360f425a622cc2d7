package app.live

/** EventBus event: the server refused a private-picture request with an error code. */
data class PicErrorCodeEvent(val code: Int)
