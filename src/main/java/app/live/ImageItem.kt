/*
 * Holds one mutable path string, with data-class equality and copy.
 */
package app.live

data class ImageItem(
    var path: String)
