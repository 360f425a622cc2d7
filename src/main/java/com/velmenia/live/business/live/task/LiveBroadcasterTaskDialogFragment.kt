/*
 * Shows the broadcaster's daily missions for one live room in a list and acts on taps on them. The
 * room id and number come from the arguments set by newInstance. Two activity-scoped view models
 * drive the fragment: the mission model's live data fills the adapter and keeps the latest mission
 * set, and the room model's map supplies the room info that gating and sharing read. The dialog
 * also closes itself once that room reports the live-ended state. Loading starts only after both
 * observers are registered, and once per calendar day the date is saved and the toast text is
 * logged.
 */
package com.velmenia.live.business.live.task

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.velmenia.live.R
import com.velmenia.live.business.fans.OpenFansClubDialogFragment
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.live.video.roominfo.RoomState
import com.velmenia.live.business.task.user.widgets.ReceiveGiftDialogFragment
import com.velmenia.live.core.utils.getPreferenceString
import com.velmenia.live.core.utils.extensions.requirePermissions
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.core.utils.savePreference
import com.velmenia.live.data.been.task.DayMissionBean
import com.velmenia.live.data.been.task.GiftReceiveBean
import com.velmenia.live.ui.PureBaseDialogFragment
import com.velmenia.live.ui.widget.popupview.SharePopupWindow
import kotlinx.android.synthetic.main.fragment_live_broadcaster_task_dialog.*
import app.live.DateFormatUtils
import app.live.MissionViewModel as LiveBroadcasterTaskViewModel
import androidx.lifecycle.Observer
import com.lxj.xpopup.XPopup
import app.live.RoomMemberInfo
import androidx.lifecycle.ViewModelProviders
import java.util.Date

class LiveBroadcasterTaskDialogFragment : PureBaseDialogFragment() {
    /**
     * The arguments are force-unwrapped, so the fragment must be built through newInstance or
     * reading roomId throws.
     */
    private val roomIdLazy = lazy { arguments!!.getInt("room_id") }
    val roomId by roomIdLazy

    private val roomNoLazy = lazy { arguments!!.getInt("room_no") }
    val roomNo by roomNoLazy

    private val taskAdapterLazy = lazy { LiveBroadcasterTaskAdapter() }
    val taskAdapter by taskAdapterLazy

    /**
     * It is scoped to the activity, so this fragment sees the same instance and room map as other
     * fragments of that activity.
     */
    private val roomViewModelLazy = lazy {
        ViewModelProviders.of(requireActivity())
                .get(LiveRoomViewModel::class.java)
    }
    val roomViewModel by roomViewModelLazy

    private val taskViewModelLazy = lazy {
        ViewModelProviders.of(requireActivity())
                .get(LiveBroadcasterTaskViewModel::class.java)
    }
    val taskViewModel by taskViewModelLazy

    /**
     * This stays null until the room map holds an entry for roomNo. While it is null, club-gated
     * missions take the open-club path and the share action returns early.
     */
    private var roomInfo : RoomMemberInfo? = null
    /**
     * Holds the last emitted mission set, and updateMissionFlag changes it in place.
     */
    private var dayMission : DayMissionBean? = null

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?) =
            inflater.inflate(
                    R.layout.fragment_live_broadcaster_task_dialog,
                    container,
                    false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialViews()

        // Each emission replaces the adapter's whole list and caches the bean for later flag
        // edits.
        taskViewModel.missionLiveData.observe(this, Observer {
            this.dayMission = it
            taskAdapter.setMissions(it.missionList)
        })

        roomViewModel.roomInfo.observe(this, Observer {
            if (it != null) {
                // The map is keyed by roomNo. A missing entry leaves the previously cached
                // roomInfo in place.
                it[roomNo]?.let { x -> roomInfo = x
                    if (x.state == RoomState.LIVE_END) {
                        dismissAllowingStateLoss()
                    }
                }
            }
        })

        // This is called after both observe calls so the first result reaches the adapter.
        taskViewModel.loadMissions()

        showTaskToast()
    }

    private fun initialViews() {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = taskAdapter

        recyclerView.itemAnimator = null
        taskAdapter.setListener {
            // Flags 1 and 2 mean the mission can be acted on, and flag 0 means a reward can be
            // claimed. The two click actions differ only in what acting means.
            if (it.clickAction == 1) {
                if (it.missionFlag == 2 || it.missionFlag == 1) {
                    val fansUuid = this.roomInfo?.liveItem?.fansClubDto?.fcUuid

                    // Fan club missions need an existing fan club; otherwise offer to open one
                    if (!it.missionIdentify.contains("HOST_FANS_COUNT") &&
                        !it.missionIdentify.contains("HOST_FANS_GIFT_COUNT") ||
                        fansUuid != null) {

                        // Because && binds before ||, this path runs when the identifier names
                        // neither fan count mission or a fan club uuid exists. For example,
                        // "HOST_FANS_COUNT" with a null uuid goes to the else branch.
                        taskViewModel.sendBroadcastMission(roomId.toString(), it.missionIdentify)
                    } else {
                        // Returns before dismissing if the fragment is detached, so the dialog is
                        // not closed with nothing opened.
                        val activity = this.activity ?: return@setListener
                        dismissAllowingStateLoss()
                        val clubDialog = OpenFansClubDialogFragment.newInstance(roomNo)
                        clubDialog.show(activity.supportFragmentManager)
                    }
                } else if (it.missionFlag == 0) {
                    // The mission is marked 3 locally before the records load, so the list changes
                    // at once.
                    updateMissionFlag(it.missionId)
                    taskViewModel.loadGiftReceiveRecords(it.missionRecordId, this) {
                        showReceiveGifts(it)
                    }
                }
            } else {
                // Any actionable mission closes the dialog here. Only identifiers containing
                // DAY_SHARE_LIVE then go on to open something.
                if (it.missionFlag == 2 || it.missionFlag == 1) {
                    dismissAllowingStateLoss()
                    if (it.missionIdentify.contains("DAY_SHARE_LIVE")) {
                        val activity = this.activity ?: return@setListener
                        // This local shadows the field and holds the non-null live item needed by
                        // the share popup.
                        val roomInfo = this.roomInfo?.liveItem ?: return@setListener

                        var permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        requirePermissions(permissions, 0) {
                            val share = SharePopupWindow(activity, getString(R.string.share_live_to_friends), 102, true).apply {
                                XPopup.Builder(activity)
                                        .asCustom(this)
                            }
                            // A null owner nickname is passed on as an empty string.
                            share.prepareLiveShare(roomNo.toString(), roomInfo, roomInfo.roomOwnerNickName ?: "")
                            share.show()
                        }
                    }

                } else if (it.missionFlag == 0) {
                    updateMissionFlag(it.missionId)
                    taskViewModel.loadGiftReceiveRecords(it.missionRecordId, this) {
                        showReceiveGifts(it)
                    }
                }
            }
        }
    }

    private fun showTaskToast() {
        // The day is reduced to a year/month/day string, so the check below matches any earlier
        // call on the same day.
        val currentDate = DateFormatUtils.format2(Date(), "yyyy/MM/dd")
        if (getPreferenceString("anchor_task_toast", "live_broadcaster_task") == currentDate) {
            return
        }

        savePreference("anchor_task_toast", currentDate, "live_broadcaster_task")
        getString(R.string.live_broadcaster_task_toast).logDebug()
    }

    /**
     * Every mission with this id gets flag 3. Setting the value again re-runs the observer and
     * redraws the adapter; setValue is a LiveData call that must run on the main thread.
     */
    private fun updateMissionFlag(missionId: Int) {
        dayMission?.missionList?.forEach {
            if (it.missionId == missionId) {
                it.missionFlag = 3
            }
        }
        taskViewModel.missionLiveData.setValue(dayMission)
    }

    private fun showReceiveGifts(list: List<GiftReceiveBean>) {
        // If the fragment is detached, no gift dialog is shown.
        val activity = this.activity ?: return
        val dialog = ReceiveGiftDialogFragment()
        dialog.setGiftList(list)
        dialog.show(activity.supportFragmentManager)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The keys written here are the same ones the roomId and roomNo lazies read.
         */
        fun newInstance(roomId: Int, roomNo: Int): LiveBroadcasterTaskDialogFragment {
            return LiveBroadcasterTaskDialogFragment().apply {
                arguments = Bundle().apply {
                    this.putInt("room_id", roomId)
                    this.putInt("room_no", roomNo)
                }
            }
        }
    }
}
