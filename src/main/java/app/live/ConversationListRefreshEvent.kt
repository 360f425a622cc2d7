package app.live

/**
 * Sticky EventBus marker: the private-message conversation list should reload (posted after a
 * message is sent or a room is left).
 */
class ConversationListRefreshEvent
