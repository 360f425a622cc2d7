package app.live

import com.velmenia.live.data.been.LabelInfo

/**
 * Told which room labels were picked in AddTagPopup; null when the popup closes without a pick.
 */
interface OnTagSelectedListener {
    fun onTagSelected(list: List<LabelInfo>?)
}
