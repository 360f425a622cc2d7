package app.live

/** EventBus event: a request failed before the server answered (no connection, timeout). */
class NetworkErrorEvent
