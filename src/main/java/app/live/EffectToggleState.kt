package app.live

/**
 * EventBus event posted by the broadcaster panel's effect button: asks the renderer screen to open
 * the effect dialog. enabled is true while a PK runs, when the dialog is not opened.
 */
class EffectToggleState(val enabled: Boolean)
