package app.live

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.velmenia.live.R

/**
 * Asks the user to confirm a withdrawal: the coins, the money they come to, and the phone and
 * bank details it goes to. Confirm hands over to the listener, which closes the dialog.
 */
class WithdrawConfirmDialog(
    private val activity: Activity,
    private val coins: String?,
    private val money: String?,
    private val areaCode: String?,
    private val phone: String?,
    private val bankInfo: String?,
    private val listener: OnConfirmListener?
) {

    interface OnConfirmListener {
        fun onConfirm()
    }

    private var dialog: AlertDialog? = null

    fun show() {
        if (activity.isFinishing) return
        val message = activity.getString(R.string.withdraw_confirm_message, coins ?: "", money ?: "",
            listOfNotNull(areaCode, phone).joinToString(" "), bankInfo ?: "")
        dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.confirm)
            .setMessage(message)
            .setPositiveButton(R.string.sure) { _, _ -> listener?.onConfirm() }
            .setNegativeButton(R.string.cancel) { d, _ -> d.dismiss() }
            .show()
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
