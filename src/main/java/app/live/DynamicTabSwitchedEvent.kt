package app.live

/**
 * Sticky EventBus marker posted by the home screen once it has switched to the moments (dynamic)
 * tab.
 */
class DynamicTabSwitchedEvent
