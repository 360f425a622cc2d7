package app.live

/**
 * A beauty filter of the face renderer, named by the renderer's filter name (for example
 * "origin", the filter that leaves the picture unchanged).
 */
class Filter(private val name: String) {
    fun filterName(): String = name
}
