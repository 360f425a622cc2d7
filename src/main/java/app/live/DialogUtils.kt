package app.live

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * Builds plain two-button alert dialogs. Each button hands the dialog to the callback, which
 * decides whether to close it.
 */
object DialogUtils {

    interface DialogCallback {
        fun onPositive(dialog: DialogInterface)
        fun onNegative(dialog: DialogInterface)
    }

    interface DialogListener {
        fun onPositiveClick(dialog: DialogInterface)
        fun onNegativeClick(dialog: DialogInterface)
    }

    /**
     * An empty title leaves the dialog without one.
     */
    @JvmStatic
    fun create(
        context: Context?,
        callback: DialogCallback,
        title: String?,
        content: String?,
        positive: String?,
        negative: String?
    ): AlertDialog {
        val builder = AlertDialog.Builder(context!!)
            .setMessage(content)
            .setPositiveButton(positive) { dialog, _ -> callback.onPositive(dialog) }
            .setNegativeButton(negative) { dialog, _ -> callback.onNegative(dialog) }
        if (!title.isNullOrEmpty()) builder.setTitle(title)
        return builder.create()
    }

    /**
     * A one-button dialog with the message; pressing the button or cancelling goes to the
     * listener.
     */
    @JvmStatic
    fun createDialog(context: Context?, message: String?, positive: String?, listener: DialogListener): AlertDialog {
        return AlertDialog.Builder(context!!)
            .setMessage(message)
            .setPositiveButton(positive) { dialog, _ -> listener.onPositiveClick(dialog) }
            .setOnCancelListener { dialog -> listener.onNegativeClick(dialog) }
            .create()
    }
}
