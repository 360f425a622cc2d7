/*
 * Wraps a nullable EditUserImageBean; toString prints it as EditPhoto(data=...).
 */
package app.live

import com.velmenia.live.data.been.EditUserImageBean

data class EditPhotoData(val data: EditUserImageBean?) {
    override fun toString(): String {
        return "EditPhoto(data=$data)"
    }
}
