/*
 * Drives per-room viewer and broadcaster tasks for one page of a live-room pager, and only while
 * that page is the current one. The currentPosition observer calls startTasks when the page
 * becomes current and release when it stops being current. startTasks registers the IM listener,
 * starts the watch timer, runs the selfRole 1 helpers and starts member-count polling. release
 * undoes all of these, and it also runs when the room reports LIVE_END or when the view is
 * destroyed. Room-info updates keep currentRoomItem current, and the IM broadcast handler reads it
 * to pick and fill task dialogs. EventBus events received between onResume and onPause trigger the
 * reward dialog, share reporting and daily interaction for selfRole 2.
 */
package com.velmenia.live.business.live.task

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.live.AppConfig
import app.live.ConfirmDialog as CommonDialog
import app.live.DelayedLoadFragment
import app.live.FansClubDialogs
import app.live.ImTransAdapter
import app.live.LiveEndEvent
import app.live.DebugLogger
import app.live.RefreshEvent
import app.live.RoomMemberInfo
import app.live.ShareReportEvent
import app.live.WatchConfigViewModel as UserTaskViewModel
import app.live.WatchTimeTipEvent as WatchRewardEvent
import app.live.WatchTaskManager
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.R
import com.velmenia.live.business.fans.FansTaskManager
import com.velmenia.live.business.fans.FindFansDialogFragment
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.im.core.IMManager
import com.velmenia.live.business.live.tasktreasure.LiveAudienceReceiveTaskDialog
import com.velmenia.live.business.live.video.backpack.LiveBackpackDialogFragment
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.live.video.roominfo.RoomState
import com.velmenia.live.business.live.video.roominfo.memberlist.LiveMemberListViewModel
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.core.utils.runOnUiThread
import com.velmenia.live.data.been.IMTransInfo
import com.velmenia.live.data.been.task.WatchOpenConfigBean
import io.reactivex.disposables.Disposable
import androidx.lifecycle.ViewModelProviders
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.TimeUnit

class LiveTaskFragment : DelayedLoadFragment() {

    private val logger by lazy { DebugLogger(javaClass.simpleName, false) }

    /**
     * Each argument is read lazily on first use from the bundle built by newInstance; without that
     * bundle the arguments!! here throws, and getInt yields 0 for a missing key.
     */
    private val selfRole by lazy { arguments!!.getInt(EXTRA_SELF_ROLE) }
    private val roomNo by lazy { arguments!!.getInt(EXTRA_ROOM_NO) }
    private val roomId by lazy { arguments!!.getInt(EXTRA_ROOM_ID) }
    private val roomOwnerId by lazy { arguments!!.getInt(EXTRA_ROOM_OWNER_ID) }
    private val selfPosition by lazy { arguments!!.getInt(EXTRA_POSITION) }

    /**
     * Scoped to the activity, so every page fragment shares this instance, while userTaskViewModel
     * below is scoped to this fragment alone.
     */
    private val memberViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveMemberListViewModel::class.java) }

    private var memberCountDisposable: Disposable? = null

    private val userTaskViewModel by lazy { ViewModelProviders.of(this).get(UserTaskViewModel::class.java) }

    /**
     * Holds the first watch mission from the loaded config; it stays null until the config
     * arrives, and showWatchRewardDialog shows nothing while it is null.
     */
    private var missionConfig: WatchOpenConfigBean.MissionConfig? = null

    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveViewModel::class.java) }
    private val roomViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java) }

    /**
     * Records whether the last position update made this page current; it gates both release on
     * leaving and the handling of room-info updates.
     */
    private var isCurrentRoom = false

    /**
     * A single handler instance is kept so that removeListener in release removes exactly the
     * object that startTasks added.
     */
    private val imHandler = ImHandler()

    private var currentRoomItem: RoomMemberInfo? = null

    /**
     * Ensures FansTaskManager.updateRoom runs only on the first room update after each start;
     * release clears it.
     */
    private var fansTaskStarted = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_live_task, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.info("$this onViewCreated")
        // Tasks run only while this fragment's page is the one being shown
        viewModel.currentPosition.observe(viewLifecycleOwner) { newIndex: Int? ->
            if (newIndex == null || newIndex != selfPosition) {
                // Only a page that was current releases, so pages that never started do not cancel
                // timers on the shared managers that the current page is running.
                if (isCurrentRoom) {
                    release()
                }
            } else {
                startTasks()
            }
            // Updated after the branch, so the branch sees the previous value. With selfPosition
            // 3, a move from 3 to 4 finds isCurrentRoom true, releases, and then sets it to false.
            isCurrentRoom = newIndex != null && newIndex == selfPosition
        }
        roomViewModel.roomInfo.observe(viewLifecycleOwner) { dataSet: Map<Int, RoomMemberInfo>? ->
            if (!isCurrentRoom || dataSet == null) {
                return@observe
            }
            // The map is keyed by room number; updates for other rooms are ignored.
            val item = dataSet[roomNo] ?: return@observe
            currentRoomItem = item
            // setRoom runs on every update for selfRole 2, but updateRoom runs only once per
            // active period.
            if (selfRole == 2) {
                FansTaskManager.setRoom(item.liveItem)
                if (!fansTaskStarted) {
                    fansTaskStarted = true
                    FansTaskManager.updateRoom(item.liveItem)
                }
            }
            // Tasks stop here, but isCurrentRoom stays true, so later room updates are still
            // processed.
            if (item.state == RoomState.LIVE_END) {
                release()
            }
        }
        // Observed with the fragment as owner rather than the view lifecycle, and only the first
        // mission is kept; an empty mission list throws here.
        userTaskViewModel.watchConfigLiveData.observe(this) { config: WatchOpenConfigBean ->
            this@LiveTaskFragment.missionConfig = config.watchMissionConfigs[0]
        }
        userTaskViewModel.loadWatchConfig()
        if (selfRole == 2) {
            FansTaskManager.bindViewModel(roomViewModel)
            // The tick passes a room number, so only the fragment for that room shows the
            // find-fans dialog.
            FansTaskManager.setOnTickListener { roomNo: Int ->
                if (roomNo == this@LiveTaskFragment.roomNo) {
                    FindFansDialogFragment.newInstance(roomNo).show(childFragmentManager)
                }
            }
        }
    }

    /**
     * Called on every matching position update. With selfRole 1 it also sets up the broadcaster
     * helpers, and it always restarts member-count polling.
     */
    private fun startTasks() {
        IMManager.addListener(imHandler)
        WatchTaskManager.startWatchTimer(selfRole, roomId, roomNo)
        if (selfRole == 1) {
            LiveBroadcasterTaskHelper.setup(activity, roomNo, roomId)
            LiveBroadcasterRemindTaskHelper.start()
        }
        startFixedMemberCountTask()
    }

    /**
     * Undoes every part of startTasks plus FansTaskManager state, and clears per-room fields so
     * the next start begins with a fresh room item.
     */
    private fun release() {
        logger.info("$this release")
        IMManager.removeListener(imHandler)
        WatchTaskManager.cancelTimer()
        LiveBroadcasterTaskHelper.cancelTimer()
        LiveBroadcasterRemindTaskHelper.release()
        FansTaskManager.reset()
        memberCountDisposable?.dispose()
        fansTaskStarted = false
        currentRoomItem = null
    }

    override fun onResume() {
        super.onResume()
        // Registration lasts only while the fragment is resumed; on register, a pending sticky
        // ShareReportEvent is delivered at once.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        logger.info("$this onDestroyView")
        // Tasks are released before the view goes away, because the observers that would release
        // them are bound to the view lifecycle.
        release()
        super.onDestroyView()
    }

    private fun showWatchRewardDialog() {
        val ctx = context ?: return
        val config = missionConfig ?: return
        val builder = CommonDialog.Builder(ctx)
        builder.setTitle(getString(R.string.reward_watch))
        // The message is filled with the mission's minute count and the name of its first gift.
        builder.setMessage(String.format(getString(R.string.watch_more_to_get_reward), config.missionMinute, config.giftList[0].giftName))
        builder.setPositiveButton(getString(R.string.keep_watch), DialogInterface.OnClickListener { _: DialogInterface, _: Int ->
        })
        // Choosing to exit triggers the activity's back handling to leave the room.
        builder.setNegativeButton(getString(R.string.exit_watch), DialogInterface.OnClickListener { _: DialogInterface, _: Int ->
            activity?.onBackPressed()
        })
        builder.show()
    }

    /**
     * Polls the member list for this room on a fixed period taken from AppConfig, in milliseconds.
     */
    private fun startFixedMemberCountTask() {
        val refreshTimestamp = AppConfig.getInstance().roomMemberRefreshTimestamp
        logger.info("$this startFixedMemberCountTask $refreshTimestamp")
        // Any earlier subscription is disposed first, so repeated startTasks calls do not stack
        // timers.
        memberCountDisposable?.dispose()
        // The initial delay of 0 requests at once; with a period of 30000 the requests fire at 0
        // s, 30 s, 60 s, and so on. Each tick is observed on the main thread before it calls the
        // view model.
        memberCountDisposable = Observable.interval(0, refreshTimestamp, TimeUnit.MILLISECONDS)
                .subscribeOnIO()
                .observeOnMain()
                .doOnNext { timestamp: Long ->
                    logger.info("$this startFixedMemberCountTask onNext $timestamp $refreshTimestamp")
                    memberViewModel.request(true, roomId, roomNo)
                }.subscribe()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WatchRewardEvent) {
        showWatchRewardDialog()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: ShareReportEvent) {
        // Only shares that are not broadcaster tasks count toward DAY_SHARE_LIVE; those are
        // consumed so a later register does not report them again.
        if (!event.broadcasterTask) {
            EventBus.getDefault().removeStickyEvent(event)
            WatchTaskManager.reportMission("DAY_SHARE_LIVE", roomId, roomNo)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent) {
        // Only refreshes of type "dailyInteraction" count, and only selfRole 2 acts on them.
        if (event.type != "dailyInteraction") {
            return
        }
        if (selfRole == 2) {
            FansTaskManager.sendInteraction()
            WatchTaskManager.say(roomId, roomNo)
        }
    }

    /**
     * Shows a receive-task dialog for the given broadcast type; the chosen action depends on the
     * type the dialog returns.
     */
    private fun showReceiveTaskDialog(type: Int, avatarUrl: String?) {
        val ctx = context ?: return
        val builder = LiveAudienceReceiveTaskDialog.Builder(ctx)
        builder.setTaskInfo(object : LiveAudienceReceiveTaskDialog.OnReceiveListener {
            override fun onReceive(type: Int?) {
                // The room is read when the user taps, not when the dialog opens, so a release in
                // between turns the tap into a no-op.
                val roomInfo = currentRoomItem?.liveItem ?: return
                when (type) {
                    // Type 1 follows the owner; type 2 opens the fans-club dialog; types 3 and 4
                    // open the backpack with mode 0 or 1.
                    1 -> {
                        roomViewModel.followAnchor(roomInfo.roomId, roomInfo.roomNo, roomInfo.roomOwnerId)
                    }
                    4 -> {
                        LiveBackpackDialogFragment.newInstance(roomNo, 1).show(childFragmentManager)

                    }
                    3 -> {
                        LiveBackpackDialogFragment.newInstance(roomNo, 0).show(childFragmentManager)
                    }
                    2 -> {
                        activity?.apply {
                            FansClubDialogs.showFansClubDialog(roomNo, roomInfo.fansClubDto, 2, supportFragmentManager)
                        }
                    }
                    else -> {
                        logDebug("")
                    }
                }
            }

        }, type, avatarUrl)
        builder.show3()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LiveEndEvent) {
    }

    /**
     * Turns host mission broadcasts from IM into receive-task dialogs for viewers of the current
     * room.
     */
    private inner class ImHandler : ImTransAdapter() {
        override fun onHostMissionBroadcast(data: IMTransInfo) {
            // The room owner never gets these prompts.
            if (getUser().id == roomOwnerId) {
                return
            }
            // The work is posted to the UI thread because it reads fragment state and shows
            // dialogs.
            runOnUiThread {
                val ctx = context ?: return@runOnUiThread
                val broadcastDto = data.broadcastDto ?: return@runOnUiThread
                logger.info("broadcastType== " + broadcastDto.broadcastType)
                val item = currentRoomItem ?: return@runOnUiThread
                val roomInfo = item.liveItem ?: return@runOnUiThread
                when (broadcastDto.broadcastType) {
                    1 -> {
                        // Type 1 prompts only when isFollowMember is 0.
                        if (roomInfo.isFollowMember == 0) {
                            showReceiveTaskDialog(broadcastDto.broadcastType, roomInfo.roomOwnerProfilePicture)
                        }
                    }
                    2 -> {
                        // Type 2 needs a fans club with a non-empty fcUuid and an fbStatus of 0 or
                        // 2.
                        if (roomInfo.fansClubDto?.fcUuid?.isNotEmpty() == true) {
                            if (roomInfo.fansClubDto?.fbStatus == 0 || roomInfo.fansClubDto?.fbStatus == 2) {
                                showReceiveTaskDialog(broadcastDto.broadcastType, roomInfo.roomOwnerProfilePicture)
                            }
                        }
                    }
                    3 -> {
                        // Type 3 always prompts.
                        showReceiveTaskDialog(broadcastDto.broadcastType, roomInfo.roomOwnerProfilePicture)
                    }
                    4 -> {
                        // Type 4 needs both a non-empty fcUuid and a non-empty fbUuid; any other
                        // broadcast type is ignored.
                        if (roomInfo.fansClubDto?.fcUuid?.isNotEmpty() == true) {
                            if (roomInfo.fansClubDto?.fbUuid?.isNotEmpty() == true) {
                                showReceiveTaskDialog(broadcastDto.broadcastType, roomInfo.roomOwnerProfilePicture)
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val EXTRA_POSITION = "position"
        private const val EXTRA_SELF_ROLE = "self_role"
        private const val EXTRA_ROOM_NO = "extra_room_no"
        private const val EXTRA_ROOM_ID = "extra_room_id"
        private const val EXTRA_ROOM_OWNER_ID = "extra_room_owner_id"

        /**
         * This is the only shown way to supply the arguments that the lazy properties read.
         */
        fun newInstance(position: Int, roomNo: Int, roomId: Int, roomOwnerId: Int, selfRole: Int): LiveTaskFragment {
            val fragment = LiveTaskFragment()
            val args = Bundle()
            args.putInt(EXTRA_POSITION, position)
            args.putInt(EXTRA_SELF_ROLE, selfRole)
            args.putInt(EXTRA_ROOM_NO, roomNo)
            args.putInt(EXTRA_ROOM_ID, roomId)
            args.putInt(EXTRA_ROOM_OWNER_ID, roomOwnerId)
            fragment.arguments = args
            return fragment
        }
    }

}
