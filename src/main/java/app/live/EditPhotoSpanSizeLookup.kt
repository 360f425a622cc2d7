/*
 * Gives a GridLayoutManager span sizes for a photo grid: the item at position 0 takes two spans,
 * every other item one.
 */
package app.live

import androidx.recyclerview.widget.GridLayoutManager
import com.velmenia.live.business.personal.EditPhotoAdapter

class EditPhotoSpanSizeLookup(adapter: EditPhotoAdapter) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        /**
         * 第一个占2，
         */
        return if (position == 0) {
            2
        } else 1
    }
}
