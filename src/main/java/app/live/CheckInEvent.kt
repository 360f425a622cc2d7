package app.live

/**
 * Sticky EventBus event posted where the daily check-in completes (the sign-in dialog); the
 * check-in page takes it and runs its own check-in; it carries no data.
 */
class CheckInEvent
