package app.live

// Data class for Share Items
data class ShareItem(
    val type: Int,
    val nameId: Int,
    val imgId: Int
)
