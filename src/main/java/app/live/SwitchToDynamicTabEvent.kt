package app.live

/**
 * Sticky EventBus marker: the home screen switches to its moments (dynamic) tab.
 */
class SwitchToDynamicTabEvent
