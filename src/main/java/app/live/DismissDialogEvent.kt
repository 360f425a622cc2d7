package app.live

/**
 * EventBus event: the room's member list dialog dismisses itself. Its pages post it after a row
 * click opens the member detail dialog or the VIP page.
 */
class DismissDialogEvent
