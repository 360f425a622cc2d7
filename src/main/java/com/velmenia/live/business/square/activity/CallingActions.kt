package com.velmenia.live.business.square.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.live.ApiResultDataMapper
import app.live.CallEvent
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.business.live.base.RtcManager
import com.velmenia.live.business.square.AppRtmCallManager
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.core.utils.toJson2
import com.velmenia.live.data.been.FollowBean
import com.velmenia.live.data.been.square.CallParamB
import live.ApiParams

/** Opens the calling screen for a call in progress on channelName with heUid. */
class StartCallAction(
    private val activity: FragmentActivity?,
    private val channelName: String?,
    private val heUid: String?,
    private val nickName: String?,
    private val callType: Int?
) : () -> Unit {
    override fun invoke() {
        val context = activity ?: return
        context.startActivity(Intent(context, CallingActivity::class.java)
            .putExtra("channelname", channelName)
            .putExtra("heuid", heUid)
            .putExtra("nickname", nickName)
            .putExtra("calltype", callType ?: -1))
    }
}

/** Reopens the minimised calling screen; callTime seeds its clock. */
class StartCallMinAction(
    private val activity: FragmentActivity?,
    private val callType: Int?,
    private val callTime: Int?
) : () -> Unit {
    override fun invoke() {
        val context = activity ?: return
        context.startActivity(Intent(context, CallingActivity::class.java)
            .putExtra("calltype", callType ?: -1)
            .putExtra("calltime", callTime ?: 0))
    }
}

/** The system dialogs closing (home key) minimises the call, as the minimise button does. */
class CloseDialogReceiver(private val activity: CallingActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
            CallEvent(4).postEvent()
            activity.finish()
        }
    }
}

/** Runs on each volume report of the call; the screen has no level meter to move. */
object AudioVolumeRunnable : Runnable {
    override fun run() {
    }
}

/** Ends the call: leaves the voice channel, so the other side sees this member go offline. */
class HangupClickHandler(private val activity: CallingActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        RtcManager.leaveChannel()
        AppRtmCallManager.callInfoB.mChannel = null
        AppRtmCallManager.callInfoB.mRemoteInvitation = null
        activity.finish()
    }
}

/** Follows the other member; on success the button hides and the other side is told. */
class FollowClickListener(private val activity: CallingActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val memberId = AppRtmCallManager.callInfoB.hangUpId.toString()
        apiService().follow(ApiParams.getInstance().requestOwnerRoom(memberId, 0, "0"))
            .map(ApiResultDataMapper<FollowBean>()).subscribeOnIO().observeOnMain()
            .subscribe({
                view.visibility = View.GONE
                AppRtmCallManager.sendTextToPeer(
                    CallParamB(null, null, null, null, null, "callUpdateFollow", null).toJson2(), memberId)
            }, { it.printStackTrace() })
    }
}
