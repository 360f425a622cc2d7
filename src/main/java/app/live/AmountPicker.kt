package app.live

import android.content.Context
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog

/**
 * A dialog that asks for a whole positive amount and hands it to the listener.
 */
object AmountPicker {

    interface Listener {
        fun onAmountSelected(amount: Int)
    }

    class Builder(private val context: Context) {
        private var listener: Listener? = null

        fun setListener(listener: Listener): Builder {
            this.listener = listener
            return this
        }

        /** Shows the dialog; OK with no positive whole number entered picks nothing. */
        fun show(): AlertDialog {
            val input = EditText(context)
            input.inputType = InputType.TYPE_CLASS_NUMBER
            return AlertDialog.Builder(context)
                .setView(input)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val amount = input.text.toString().trim().toIntOrNull()
                    if (amount != null && amount > 0) {
                        listener?.onAmountSelected(amount)
                    }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }
}
