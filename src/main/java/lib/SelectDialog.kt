/*
 * Shows a two-entry sex picker: male, then female. A pick closes it and reports the sex code to
 * the listener set through setOnSelectListener, which must be called before show.
 */
package lib

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.velmenia.live.R

/** Asks the member's sex before a square match: 1 male, 2 female. */
class SelectDialog {

    interface OnSelectListener {
        fun onSelect(sex: Int?)
    }

    class Builder(private val context: Context) {
        private var listener: OnSelectListener? = null
        /**
         * Defaults to 0, so male is shown selected when no index is set.
         */
        private var checked = 0

        /** checked is the index shown selected (0 male, 1 female). */
        fun setOnSelectListener(listener: OnSelectListener, checked: Int) = apply {
            this.listener = listener
            this.checked = checked
        }

        fun show(): AlertDialog = AlertDialog.Builder(context)
            .setTitle(R.string.txt_square_dialog_select_sex_tip)
            .setSingleChoiceItems(arrayOf(context.getString(R.string.male), context.getString(R.string.female)), checked) { dialog, which ->
                dialog.dismiss()
                // Turns the list index into the sex code: index 0 gives 1 (male) and index 1 gives
                // 2 (female).
                listener?.onSelect(which + 1)
            }
            .show()
    }
}
