/*
 * Chooses and shows one fan-club dialog fragment for a room through the supplied FragmentManager,
 * based on a status flag and an optional FansClubDto. With status 1, the dto's checkStatus and
 * fcUuid pick the open, success, failure or my-fans dialog. With any other status, only a dto with
 * an fcUuid leads to the join or upgrade dialog. The success and failure helpers read the name
 * stored under last_fans_club_name in SharedPrefsUtil.
 */
package app.live

import android.text.TextUtils
import androidx.fragment.app.FragmentManager
import com.velmenia.live.R
import com.velmenia.live.business.fans.JoinFansClubDialogFragment
import com.velmenia.live.business.fans.MyFansDialogFragment
import com.velmenia.live.business.fans.OpenFailedDialogFragment
import com.velmenia.live.business.fans.OpenFansClubDialogFragment
import com.velmenia.live.business.fans.OpenSuccessDialogFragment
import com.velmenia.live.business.fans.UpgradeFansDialogFragment
import com.velmenia.live.core.utils.getResString
import com.velmenia.live.data.been.FansClubDto

object FansClubDialogs {

    fun showFansClubDialog(
        roomNo: Int,
        dto: FansClubDto?,
        status: Int,
        childFragmentManager: FragmentManager
    ) {
        // Under status 1 a null dto shows the open dialog, the same one shown further down when
        // fcUuid is empty.
        if (status == 1) {
            if (dto == null) {
                OpenFansClubDialogFragment.newInstance(roomNo).show(childFragmentManager)
            } else {
                // 设置成功or失败弹框
                if (dto.checkStatus != null && dto.checkStatus == 0) {
                    showOpenSuccessDialog(dto, childFragmentManager)
                } else if (SharedPrefsUtil.getInstance().isFirstClickFans && dto.checkStatus != null && dto.checkStatus == 2) {
                    // The flag is cleared before the dialog is shown, so later calls with
                    // checkStatus 2 go to the fcUuid branch instead.
                    SharedPrefsUtil.getInstance().setFirstClickFans(false)
                    showOpenFailedDialog(roomNo, status, childFragmentManager)
                } else {
                    if (TextUtils.isEmpty(dto.fcUuid)) {
                        OpenFansClubDialogFragment.newInstance(roomNo).show(childFragmentManager)
                    } else {
                        MyFansDialogFragment.newInstance(roomNo).show(childFragmentManager)
                    }
                }
            }
        } else {
            // For any status other than 1, a null dto or an empty fcUuid shows no dialog at all.
            if (dto != null && !TextUtils.isEmpty(dto.fcUuid)) {
                //区分已加入还是可升级
                if (dto.fbStatus == 0 || dto.fbStatus == 2)
                    // fbStatus 0 or 2 gives the join dialog, titled from R.string.join_fan_club
                    // with 0 as its third argument; any other fbStatus, for example 1, gives the
                    // upgrade dialog.
                    JoinFansClubDialogFragment.newInstance(
                        roomNo,
                        getResString(R.string.join_fan_club),
                        0
                    )
                        .show(childFragmentManager)
                else UpgradeFansDialogFragment.newInstance(roomNo).show(childFragmentManager)
            }
        }
    }

    fun showOpenSuccessDialog(dto: FansClubDto?, childFragmentManager: FragmentManager) {
        val fansClubName: String = SharedPrefsUtil.getInstance().getString("last_fans_club_name")
        var validDate = dto?.lastUpdateTime ?: ""
        // A null or empty lastUpdateTime is replaced by the current date formatted as yyyy-MM-dd.
        if(TextUtils.isEmpty(validDate)){
            validDate = DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd")
        }
        OpenSuccessDialogFragment.newInstance(fansClubName, validDate).show(childFragmentManager)
    }

    fun showOpenFailedDialog(roomNo: Int, status: Int, childFragmentManager: FragmentManager) {
        val fansClubName: String = SharedPrefsUtil.getInstance().getString("last_fans_club_name")
        OpenFailedDialogFragment.newInstance(
            fansClubName,
            roomNo,
            status
        ).show(childFragmentManager)
    }

}
