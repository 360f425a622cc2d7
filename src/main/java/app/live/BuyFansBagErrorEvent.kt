package app.live

/** Posted when buying a fan-brand bag is refused with code 4005. */
class BuyFansBagErrorEvent
