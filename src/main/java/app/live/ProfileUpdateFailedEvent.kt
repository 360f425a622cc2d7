package app.live

/**
 * 空占位符 1
 */
class ProfileUpdateFailedEvent
