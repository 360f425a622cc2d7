package app.live

/** Posted when the member's private picture album has become empty. */
class PrivatePicEmptyEvent
