package app.live

/** Where one avatar sits in the square layout: its left and top offsets and its size. */
data class AvatarPlacement(val x: Int, val y: Int, val size: Int)
