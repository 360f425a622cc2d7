package app.live

/**
 * Sticky EventBus event that the check-in page takes to run its own check-in; it carries no data.
 * The sign-in dialog's check-in posts RefreshEvent("checkIn") instead, so that the check-in page
 * opened later does not sign in again.
 */
class CheckInEvent
