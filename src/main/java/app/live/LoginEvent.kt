package app.live

/**
 * Posted (sticky) when a new account has been registered and its session saved.
 */
class LoginEvent
