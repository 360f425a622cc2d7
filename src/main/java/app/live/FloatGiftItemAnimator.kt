package app.live

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * Item animator of the floating gift list: the default fade/move animations, with rows that
 * only change (amount merged) updated in place instead of cross-faded.
 */
class FloatGiftItemAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}
