package app.live

/** EventBus event (sticky): the VIP screen was entered from source (e.g. the private-picture source). */
data class VipEntryEvent(val source: Int)
