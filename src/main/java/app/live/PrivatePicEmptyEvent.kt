package app.live

/** Posted when the member's private picture album has no picture (no data in its answer): the marker the album's model posts. */
typealias PrivatePicEmptyEvent = UnusedMarker
