/*
 * Closes the upgrade dialog, then opens the fan task dialog for the same room, but only when the
 * club data carries an fcUuid.
 */
package com.velmenia.live.business.fans

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.velmenia.live.data.been.FansClubDto

class ConfirmTaskClickListener(private val dto: FansClubDto, private val fragment: UpgradeFansDialogFragment, price: Int, level: Int,private val activity: FragmentActivity ,uuid:String) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

        // Dismissal comes first, and the task dialog is shown through the activity's fragment
        // manager, so the new dialog does not depend on the fragment being closed.
        fragment.dismissAllowingStateLoss()
        dto.fcUuid?.let {
            FansTaskDialogFragment.newInstance(fragment.roomNo).show(activity.supportFragmentManager)
        }
    }
}
