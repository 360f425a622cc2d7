package app.live

/**
 * EventBus event posted (sticky) once the daily sign-in has succeeded; it carries no data.
 */
class SignInEvent
