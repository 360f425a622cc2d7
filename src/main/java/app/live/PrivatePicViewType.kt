package app.live

object PrivatePicViewType {
    val id: Int

    // Takes one id from the shared counter when the holder is first loaded
    init {
        // Keeps the value before the increment, e.g. counter 3 gives id 3 and leaves 4.
        val value = nextItemTypeId
        nextItemTypeId = value + 1
        id = value
    }
}
