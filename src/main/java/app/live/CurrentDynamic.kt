package app.live

/**
 * Remembers the moment whose detail the server refused last (0 when none).
 */
object CurrentDynamic {
    @Volatile
    private var currentId: Int = 0

    @JvmStatic
    fun setId(id: Int) {
        currentId = id
    }

    @JvmStatic
    fun getId(): Int = currentId
}
