package app.live

/**
 * EventBus event posted when the recharge guide closes; the guide chain then moves on to the gift
 * guide.
 */
class GuideRechargeDismissEvent
