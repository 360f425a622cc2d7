package app.live

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.velmenia.live.R

/**
 * Tells the user why a withdrawal cannot start. Type 0: the coin balance is below the minimum set
 * with setMinGold. Type 1: a withdrawal was already made this week, at the time set with
 * setWithdrawTime.
 */
class WithdrawTipDialog : DialogFragment() {

    private var minGold = 0
    private var withdrawTime: String? = null
    private var type = TYPE_MIN_GOLD

    fun setMinGold(minGold: Int) {
        this.minGold = minGold
    }

    fun setWithdrawTime(time: String?) {
        withdrawTime = time
    }

    fun show(fm: FragmentManager?) {
        showDialog(fm, TYPE_MIN_GOLD)
    }

    fun showWithType(fm: FragmentManager?, type: Int) {
        showDialog(fm, type)
    }

    /**
     * Does nothing without a fragment manager or once that manager has saved its state.
     */
    @JvmOverloads
    fun showDialog(fm: FragmentManager?, type: Int = TYPE_MIN_GOLD) {
        if (fm == null || fm.isStateSaved) return
        this.type = type
        show(fm, TAG)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val message = if (type == TYPE_THIS_WEEK) {
            getString(R.string.withdraw_once_a_week, withdrawTime ?: "")
        } else {
            getString(R.string.withdraw_coins_more_than, minGold.toString())
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.tip)
            .setMessage(message)
            .setPositiveButton(R.string.got_it) { dialog, _ -> dialog.dismiss() }
            .create()
    }

    companion object {
        const val TYPE_MIN_GOLD = 0
        const val TYPE_THIS_WEEK = 1
        private const val TAG = "WithdrawTipDialog"
    }
}
