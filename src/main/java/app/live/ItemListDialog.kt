package app.live

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * An action-sheet style list dialog: each added item is a row, and tapping a row runs that item's
 * listener (with the dialog and the row index) and closes the dialog.
 */
class ItemListDialog {

    class Builder(private val context: Context) {
        private val labels = ArrayList<CharSequence>()
        private val listeners = ArrayList<((DialogInterface, Int) -> Unit)?>()

        fun addItem(text: CharSequence, listener: ((DialogInterface, Int) -> Unit)? = null): Builder {
            labels.add(text)
            listeners.add(listener)
            return this
        }

        fun create(): AlertDialog =
            AlertDialog.Builder(context)
                .setItems(labels.toTypedArray()) { dialog, which -> listeners[which]?.invoke(dialog, which) }
                .create()
    }
}
