package app.live

/**
 * EventBus event posted by the broadcaster panel's camera button: the renderer screen switches
 * between the front and rear camera.
 */
class CameraSwitchEvent
