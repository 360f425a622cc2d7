package common

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.velmenia.live.R

/** A pay prompt: confirm is option 0 (pay), cancel option 1. */
class PayDialog {

    interface Listener {
        fun onSelect(value: Int?)
    }

    class Builder(private val context: Context) {
        private var listener: Listener? = null
        private var title: String? = null
        private var message: String? = null

        /** hint, when not empty, follows the message on a line of its own. */
        fun setup(listener: Listener, title: String, message: String, hint: String) = apply {
            this.listener = listener
            this.title = title
            this.message = if (hint.isEmpty()) message else "$message\n$hint"
        }

        fun show(): AlertDialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.confirm) { _, _ -> listener?.onSelect(0) }
            .setNegativeButton(R.string.cancel) { _, _ -> listener?.onSelect(1) }
            .show()
    }
}
