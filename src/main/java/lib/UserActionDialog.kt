package lib

import android.app.Dialog
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.velmenia.live.R
import com.velmenia.live.data.been.square.SquareUserB

/** A square member's card: their name, and a like that asks the square to match the two. */
class UserActionDialog(private val dialog: Dialog) {

    interface OnItemClickListener {
        fun onBackClick(memberId: Int, friendStatus: Int, dialog: UserActionDialog)
    }

    fun dismiss() = dialog.dismiss()

    class Builder(private val context: Context) {
        private var listener: OnItemClickListener? = null
        private var user: SquareUserB? = null

        fun setListener(listener: OnItemClickListener, user: SquareUserB) = apply {
            this.listener = listener
            this.user = user
        }

        fun show(): UserActionDialog {
            val alert = AlertDialog.Builder(context)
                .setTitle(user?.nickName)
                .setMessage(user?.location)
                .setPositiveButton(R.string.confirm, null)
                .show()
            val dialog = UserActionDialog(alert)
            // The like keeps the card open until the square answers.
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                listener?.onBackClick(user?.memberId ?: 0, 0, dialog)
            }
            return dialog
        }
    }
}
