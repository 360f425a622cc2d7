/*
 * Holds an image URL with its size, and treats any URL that does not start with "http" as local.
 */
package app.live

data class Photo(
    var url: String = "",
    val width: Int = 0,
    val height: Int = 0
) {
    val isLocal: Boolean
        get() = !url.startsWith("http")

    fun getUrlOrEmpty(): String {
        return if (!url.isEmpty()) url else ""
    }

    fun isGif(): Boolean {
        return url.contains("gif")
    }
}
