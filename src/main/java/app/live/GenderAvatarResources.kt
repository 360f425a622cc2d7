/*
 * Maps a gender code to an avatar drawable: 1 and 2 have their own images, and any other value
 * gets the third image. newIcon picks between the two image sets.
 */
package app.live

import androidx.annotation.DrawableRes
import com.velmenia.live.R

class GenderAvatarResources {
    companion object {
        @DrawableRes
        fun getIconRes(gender: Int, newIcon: Boolean): Int = when (gender) {
            1 -> if (newIcon) R.mipmap.new_man_bg else R.mipmap.popup_biref_icon_boy
            2 -> if (newIcon) R.mipmap.new_woman_bg else R.mipmap.popup_biref_icon_girl
            else -> if (newIcon) R.mipmap.new_secrete_bg else R.mipmap.popup_biref_icon_secret
        }
    }
}
