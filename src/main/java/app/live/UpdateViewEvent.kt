package app.live

/**
 * Sticky EventBus event that tells the task screens and the room panel what to refresh or close;
 * type names the change (for example "DIALOG_DISMISS_EVENT" or "REFRESH_USER_TASK_DOT_IN_LIVE").
 */
class UpdateViewEvent {
    var type: String? = null
}
