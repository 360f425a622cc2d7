package app.live

/**
 * Sticky EventBus event asking the check-in page to run the daily check-in; it carries no data.
 */
class CheckInEvent
