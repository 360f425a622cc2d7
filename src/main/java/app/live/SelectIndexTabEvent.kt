package app.live

/**
 * Sticky EventBus marker: the home screen selects the tab that the account config names as the
 * default one.
 */
class SelectIndexTabEvent
