/*
 * Groups image items under one path; childNames builds a fresh list of child paths on each read.
 */
package app.live

class FileNode {
    var path: String? = null
        set(path) {
            field = path
            // A null path throws here; for a/b/c.png, fileName becomes c.png.
            fileName = path!!.substringAfterLast("/")
        }
    var fileName: String? = null
    var label: String? = null
    var children: MutableList<ImageItem> = mutableListOf()

    val childNames: ArrayList<String>
        get() {
            val childNames = ArrayList<String>()
            for (child in children) {
                childNames.add(child.path)
            }
            return childNames
        }
}
