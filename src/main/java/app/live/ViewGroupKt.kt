package app.live

import android.view.View
import android.view.ViewGroup

/**
 * Returns the view at the specified [index] in the group or throw [IndexOutOfBoundsException].
 */
fun ViewGroup.getChildAtOrThrow(index: Int): View = getChildAt(index) ?: throw IndexOutOfBoundsException("Index: $index, Size: $childCount")
