package app.live

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

/**
 * Applies a [ChatLayoutState] to the chat area and readies its input when a room is entered.
 */
object ChatLayoutHelper {

    @JvmStatic
    fun applyState(view: View, state: ChatLayoutState) {
        // GONE belongs to the page (not in the room) and is left alone; a disabled chat area is
        // only made INVISIBLE, and shown again when enabled.
        if (!state.enabled && view.visibility == View.VISIBLE) {
            view.visibility = View.INVISIBLE
        } else if (state.enabled && view.visibility == View.INVISIBLE) {
            view.visibility = View.VISIBLE
        }
        val params = view.layoutParams
        if (params is ViewGroup.MarginLayoutParams && params.marginEnd != state.marginEnd) {
            params.marginEnd = state.marginEnd
            view.layoutParams = params
        }
    }

    /**
     * Drops any focus left in the chat area from an earlier room and closes the soft keyboard,
     * so input starts collapsed.
     */
    @JvmStatic
    fun prepareInput(view: View?) {
        view ?: return
        val focused = view.findFocus() ?: return
        focused.clearFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(focused.windowToken, 0)
    }
}
