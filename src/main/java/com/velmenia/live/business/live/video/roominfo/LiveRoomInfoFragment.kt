/*
 * Shows the room-info overlay for one page of a live-room pager. It covers the streamer avatar and
 * name, the follow and fans-club buttons, the online count, member avatars, the contribution total
 * and daily-task progress. Every view model is scoped to the activity, so all pages share the same
 * maps and each fragment reads only the entry keyed by its own roomNo. The fragment reacts only
 * while LiveViewModel.currentPosition equals its position argument; when that changes, it hides
 * itself, resets its one-shot flags and detaches its IM listener. Box-open events arrive through
 * EventBus, which is registered only between onResume and onPause.
 */
package com.velmenia.live.business.live.video.roominfo

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.transition.TransitionManager
import com.velmenia.live.R
import com.velmenia.live.business.fans.OpenFansRemindDIalogFragment
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.im.core.IMManager
import com.velmenia.live.business.live.tasktreasure.LiveTaskAwardDialog
import com.velmenia.live.business.live.tasktreasure.LiveTaskDailyDialogFragment
import com.velmenia.live.business.live.video.privite.LivePrivateInviteListDialogFragment
import com.velmenia.live.business.live.video.rank.LiveRank3DialogFragment
import com.velmenia.live.business.live.video.roominfo.member.LiveMemberAdapter
import com.velmenia.live.business.live.video.roominfo.member.LiveMemberDetailDialogFragment
import com.velmenia.live.business.live.video.roominfo.member.LiveMemberDetailViewModel
import com.velmenia.live.business.live.video.roominfo.memberlist.LiveMemberListViewModel
import com.velmenia.live.business.live.video.roominfo.memberlist2.LiveMemberListDialogFragment2
import com.velmenia.live.core.utils.Injection
import app.live.DebugLogger
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.analyticsReportWithArg
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getScaledDrawable
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.HostTaskExpDto
import com.velmenia.live.data.been.IMTransInfo
import kotlinx.android.synthetic.main.fragment_live_room_info.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.live.AppConfig
import app.live.DelayedLoadFragment
import app.live.EventBannerViewModel
import app.live.FansClubDialogs
import app.live.ImTransAdapter
import app.live.ImageUtils
import app.live.IncomeFormatter
import app.live.LiveOpenBoxEvent
import app.live.LuckyOpenBoxDialog
import app.live.RoomMemberInfo
import app.live.TreasureBoxHelper
import app.live.VipBadgeHelper

/**
 * Must be built through newInstance, because every argument getter below dereferences arguments
 * with !! and would throw otherwise.
 */
class LiveRoomInfoFragment : DelayedLoadFragment() {

    companion object {

        /**
         * Packs the ids into arguments under fixed keys read back by the lazy getters; position is
         * later compared against LiveViewModel.currentPosition, and selfRole is tested against 1
         * and 2 in the binding code.
         */
        fun newInstance(position: Int, roomNo: Int, roomId: Int, ownerId: Int, selfRole: Int): LiveRoomInfoFragment {
            val fragment = LiveRoomInfoFragment()
            fragment.arguments = Bundle().apply {
                putInt("position", position)
                putInt("self_role", selfRole)
                putInt("extra_room_no", roomNo)
                putInt("extra_room_id", roomId)
                putInt("extra_room_owner_id", ownerId)
            }
            return fragment
        }
    }

    private val logger by lazy {
        DebugLogger(this@LiveRoomInfoFragment.javaClass.simpleName, false)
    }

    /**
     * Resolved from the activity, so this instance is the one every page and the activity itself
     * see; the same holds for the view models below.
     */
    private val taskViewModel : EventBannerViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(EventBannerViewModel::class.java)
    }

    private val viewModel: LiveViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveViewModel::class.java)
    }

    private val roomViewModel: LiveRoomViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java)
    }

    private val memberViewModel: LiveMemberListViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveMemberListViewModel::class.java)
    }

    private val memberDetailViewModel: LiveMemberDetailViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveMemberDetailViewModel::class.java)
    }

    /**
     * Lazy and read once, so argument values are fixed for the fragment's lifetime.
     */
    private val selfRole by lazy {
        arguments!!.getInt("self_role")
    }

    private val roomNo by lazy {
        arguments!!.getInt("extra_room_no")
    }
    private val roomId by lazy {
        arguments!!.getInt("extra_room_id")
    }

    private val roomOwnerId by lazy {
        arguments!!.getInt("extra_room_owner_id")
    }

    private val selfPosition by lazy {
        arguments!!.getInt("position")
    }

    /**
     * One-shot flags that keep the invite tip and the fans-club reminder from showing more than
     * once per activation; the currentPosition observer clears them when this page stops being
     * current.
     */
    private var inviteTipShown: Boolean = false
    private var fansRemindShown = false

    private val adapter by lazy { LiveMemberAdapter() }

    /**
     * roomInfoShown makes the fade-in in showRoomInfo run once per activation; active gates the
     * data observers; liveRoomInfo is the last bound data, null until the first bind, and click
     * handlers do nothing that needs it before then.
     */
    private var roomInfoShown: Boolean = false
    private var active = false
    private var liveRoomInfo: RoomMemberInfo? = null

    /**
     * Added to IMManager only while this page is current, so only the visible room forwards
     * host-task experience messages.
     */
    private val imListener = object :ImTransAdapter() {

        // Messages without an expDto are dropped; otherwise the update is passed to roomViewModel
        // under this fragment's roomNo.
        override fun onHostTaskExp(data: IMTransInfo) {
            data.expDto?.let {
                roomViewModel.updateTaskByIM(roomNo, it)
            }
        }
    }

    private fun setupViews() {
        members.adapter = adapter
        // With no item animator, each setMembers call redraws rows directly instead of running
        // change animations.
        members.itemAnimator = null
        // Opens the detail dialog for the clicked member's id, paired with the streamer's identity
        // from the bound info; nothing happens before the first bind.
        adapter.setOnItemClickListener {
            liveRoomInfo?.liveItem?.let { user ->
                LiveMemberDetailDialogFragment.newInstance(roomNo, user.identity, it.id).show(childFragmentManager)
            }
        }

        menuMemberRemind.setThrottleClickListener {
            // Shown on the activity's fragment manager rather than childFragmentManager, so it is
            // not tied to this page's child stack.
            activity?.supportFragmentManager?.let {
                LivePrivateInviteListDialogFragment.newInstance(roomNo).show(it)
            }
        }

        //关注
        follow.setThrottleClickListener {
            analyticsReport("BroadcasterFollowCli")
            roomViewModel.followAnchor(roomId, roomNo, roomOwnerId)
        }
        streamerInfo.setThrottleClickListener {
            analyticsReportWithArg("BroadcasterAvatarCli", 2.toString())
            liveRoomInfo?.liveItem?.let {
                LiveMemberDetailDialogFragment.newInstance(roomNo, it.identity, roomOwnerId).show(childFragmentManager)
            }
        }
        menuMember.setThrottleClickListener {
            analyticsReportWithArg("ViewerListBtnCli", 2.toString())
            LiveMemberListDialogFragment2.newInstance(roomNo,roomId, roomOwnerId).show(childFragmentManager)
        }
        coins.setThrottleClickListener {
            analyticsReportWithArg("ContributesCli", 2.toString())
            LiveRank3DialogFragment.newInstance(roomNo).show(childFragmentManager)
        }

        // Both the fans layout and the join button open the same dialog; fansClub may be null if
        // no info has been bound or the room has no club.
        layFans.setThrottleClickListener {
            val fansClub = liveRoomInfo?.liveItem?.fansClubDto
            FansClubDialogs.showFansClubDialog(roomNo, fansClub, selfRole, childFragmentManager)
        }
        //加入粉丝团
        joinedFans.setThrottleClickListener {
            val fansClub = liveRoomInfo?.liveItem?.fansClubDto
            FansClubDialogs.showFansClubDialog(roomNo, fansClub, selfRole, childFragmentManager)
        }


        layDailyTask.setThrottleClickListener {
            LiveTaskDailyDialogFragment.newInstance(roomNo, roomId, roomOwnerId)
                    .show(childFragmentManager)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_room_info, container, false)
    }

    /**
     * Clears every click listener set in setupViews, cancels a running fade, and removes the IM
     * listener, because the page may be destroyed while still registered as current.
     */
    override fun onDestroyView() {
        logger.info("$this onDestroyView")
        follow.setOnClickListener(null)
        streamerInfo.setOnClickListener(null)
        menuMember.setOnClickListener(null)
        coins.setOnClickListener(null)
        layFans.setOnClickListener(null)
        adapter.setOnItemClickListener(null)
        joinedFans.setOnClickListener(null)
        menuMemberRemind.setOnClickListener(null)
        roomInfoDecor.animate().cancel()
        IMManager.removeListener(imListener)
        super.onDestroyView()
    }

    /**
     * 幸运盒子回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LiveOpenBoxEvent) {
        // Ignored when detached (no context). The reward callback shows the lucky-box dialog for
        // this boxId first, and the award dialog with the rewards appears only after that dialog
        // is dismissed.
        context?.let { context ->
            taskViewModel.openTaskBox(
                context,
                this,
                event.boxId
            ) { reward ->
                val x = DialogInterface.OnDismissListener {
                    LiveTaskAwardDialog.Builder(context).apply {
                        setRewards(reward)
                    }.show4()
                }
                LuckyOpenBoxDialog.Builder(context).apply {
                    setResultIndex(event.boxId)
                    create().let {
                        it.setOnDismissListener(x)
                        it.show()
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with the register in onResume so that box events reach only the resumed page and
        // registration is never doubled.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.info("$this onViewCreated")

        setupViews()

        viewModel.horizontalOffset.observe(viewLifecycleOwner) {
            // Negated so a positive horizontal offset moves the overlay left by that many pixels.
            roomInfoDecor.translationX = -it.toFloat()
        }

        viewModel.layoutTransition.observe(viewLifecycleOwner) {
            // Animates the next layout change inside roomInfoDecor with the transition the view
            // model posted.
            TransitionManager.beginDelayedTransition(roomInfoDecor, it)
        }


        viewModel.currentPosition.observe(viewLifecycleOwner) {
            // A null position or any other page, for example selfPosition 3 while currentPosition
            // is 4, hides the overlay and clears the flags and bound info, so the fade, reminder
            // and tip can run again when the user returns.
            if (it == null || it != selfPosition) {
                roomInfoDecor.visibility = View.GONE
                roomInfoShown = false
                inviteTipShown = false
                fansRemindShown = false
                liveRoomInfo = null
                IMManager.removeListener(imListener)
            } else {
                IMManager.addListener(imListener)
            }
            // Recomputed on every change; the three observers below update views only while this
            // is true.
            active = it !=null && it == selfPosition
        }

        roomViewModel.roomInfo.observe(viewLifecycleOwner) {
            // The map holds all rooms; an entry missing for this roomNo leaves the views as they
            // are.
            if (active && it != null) {
                val x = it[roomNo]
                if (x != null) {
                    // 显示房间信息
                    showRoomInfo()
                    // 绑定用户信息
                    bindLiveRoomInfo(x)
                }
            }
        }

        memberViewModel.totalCount.observe(viewLifecycleOwner) {
            if (active && it != null) {
                val x = it[roomNo]
                if (x != null) {
                    // The count for this room is shown as a plain number, unformatted.
                    onlineCount.text = x.toString()
                }
            }
        }

        memberViewModel.memberAvatars.observe(viewLifecycleOwner) {
            if (active && it != null) {
                val x = it[roomNo]
                if (x != null) {
                    // Replaces the adapter's list with this room's member avatars.
                    adapter.setMembers(x)
                }
            }
        }

    }

    private fun showRoomInfo() {
        if (!roomInfoShown) {
            roomInfoShown = true
            roomInfoDecor.visibility = View.VISIBLE
            // Only selfRole 2 fades in, from alpha 0 to 1 over 300 ms; other roles just become
            // visible.
            if (selfRole == 2) {
                roomInfoDecor.alpha = 0f
                roomInfoDecor.animate().alpha(1f).setDuration(300L).start()
            }
        }
    }

    private fun bindLiveRoomInfo(info: RoomMemberInfo) {
        logger.info("$this setLiveRoomInfo $info")

        liveRoomInfo = info

        // Seeds the detail view model's follow state from this payload, treating isFollowMember ==
        // 1 as following.
        memberDetailViewModel.updateFollowStateWithoutObserver(info.liveItem.roomNo, info.liveItem.roomOwnerId, info.liveItem.isFollowMember == 1)

        // The avatar is requested at 34 dp with quality 10 and cropped to a circle; the oval shape
        // is used both as placeholder and on error.
        streamerAvatar.loadImage(ImageUtils.buildImageUrl(info.liveItem.roomOwnerProfilePicture, dp2px(34), quality = 10), R.drawable.shape_oval_e8e8e8, R.drawable.shape_oval_e8e8e8, Injection.circleCrop)

        VipBadgeHelper.setVipSmallIcon(info.liveItem.vipLevel, avatarBrand)
        val headframeUrl = info.liveItem.headframeUrl
        // A null or empty frame URL hides the frame view instead of loading a blank image.
        if (headframeUrl == null || headframeUrl.isEmpty()) {
            avatarDecor.visibility = View.GONE
        } else {
            avatarDecor.visibility = View.VISIBLE
            avatarDecor.loadImage(ImageUtils.buildImageUrl(info.liveItem.headframeUrl, dp2px(43), quality = 10))
        }

        roomName.text = info.liveItem.roomOwnerNickName
        coins.text = info.liveItem.goldBeanNum.toString()
        // Follow shows only when the viewer is not the owner and isFollowMember is not 1.
        follow.visibility = if (getUser().id != info.liveItem.roomOwnerId && info.liveItem.isFollowMember != 1) View.VISIBLE else View.GONE
        // Join shows only for followers of a room whose club has a non-empty fcUuid and an
        // fbStatus other than 1.
        joinedFans.visibility = if (info.liveItem.isFollowMember == 1 && info.liveItem.fansClubDto != null && info.liveItem.fansClubDto?.fcUuid?.isNotEmpty() == true && info.liveItem.fansClubDto?.fbStatus != 1) View.VISIBLE else View.GONE
        // Must run after the two lines above, since it reads their resulting visibility; the menu
        // hides when both buttons are hidden.
        streamerMenu.visibility = if (follow.visibility == View.VISIBLE || joinedFans.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        updateFansLayout(info)

        // The daily-task row is updated only when the payload carries a taskDto; otherwise it
        // keeps its previous state.
        info.joinRoomBean?.taskDto?.let {
            updateDailyTask(it)
        }

        // The reminder needs selfRole 1, a club object whose fcUuid is null (an empty string does
        // not count), and no earlier reminder during this activation.
        if (selfRole == 1 && info.liveItem.fansClubDto != null && info.liveItem.fansClubDto?.fcUuid == null && !fansRemindShown) {
            fansRemindShown = true
            OpenFansRemindDIalogFragment.newInstance(roomNo)
                    .show(childFragmentManager)
        }

        // The invite menu shows only for selfRole 1 in a covert room when the viewer is the owner;
        // the tip inside it pops once per activation.
        if (selfRole == 1 && info.liveItem.isCovert == 1 && getUser().id == info.liveItem.roomOwnerId) {
            menuMemberRemind.visibility = View.VISIBLE
            if (!inviteTipShown) {
                inviteTipShown = true
                inviteTip.show()
            }
        } else {
            menuMemberRemind.visibility = View.GONE
        }
    }

    private fun updateFansLayout(info: RoomMemberInfo) {
        // selfRole 1 always sees the fans layout, with a generic label when no club exists; other
        // roles see it only when a club with a non-empty fcUuid exists.
        if (selfRole == 1) {
            layFans.visibility = View.VISIBLE
            fansCount.visibility = View.VISIBLE
            if (info.liveItem.fansClubDto?.fcUuid?.isNotEmpty() == true) {
                fansText.visibility = View.VISIBLE
                fansText.text = info.liveItem.fansClubDto?.fbName
                // A missing count is formatted as 0 and then inserted into the fans_number
                // template.
                val cnt = IncomeFormatter.formatIncome(info.liveItem.fansClubDto?.fansCount ?: 0)
                fansCount.text = String.format(getString(R.string.fans_number), cnt)

            } else {
                fansText.visibility = View.GONE
                // Without a club, the count view holds the plain fans label instead of a number.
                fansCount.text = fansCount.context.getString(R.string.fans)
            }
        } else {
            if (info.liveItem.fansClubDto?.fcUuid?.isNotEmpty() == true) {
                layFans.visibility = View.VISIBLE
                fansText.visibility = View.VISIBLE
                fansCount.visibility = View.VISIBLE
                fansText.text = info.liveItem.fansClubDto?.fbName
                val cnt = IncomeFormatter.formatIncome(info.liveItem.fansClubDto?.fansCount ?: 0)
                fansCount.text = String.format(getString(R.string.fans_number), cnt)
            } else {
                layFans.visibility = View.GONE
            }
        }
    }

    private fun updateDailyTask(dto: HostTaskExpDto) {
        val config = AppConfig.getInstance()
        // With the feature off in AppConfig, the row is hidden and the DTO is ignored.
        if (!config.isHostTaskOpen) {
            layDailyTask.visibility = View.GONE
        } else {
            layDailyTask.visibility = View.VISIBLE
            taskLv.text = TreasureBoxHelper.getStarText(taskLv.context, dto.curLevel)
            // Percent of the way to the next level: curExp 30 of nextLevelExp 120 gives 30 / 120 ×
            // 100 = 25. The max with 1 avoids dividing by zero, and the float result is truncated
            // toward zero.
            taskProgress.progress = (dto.curExp * 1F / Math.max(1, dto.nextLevelExp) * 100).toInt()
            // Levels 1 to 3 each get their own star and bar drawable; any other level, including
            // 0, falls through to the level0 assets.
            when (dto.curLevel) {
                1 ->{
                    taskStar.setImageResource(R.mipmap.star_level1)
                    taskProgress.progressDrawable = getScaledDrawable(R.drawable.progressbar_11_80a3fda5)
                }
                2 -> {
                    taskStar.setImageResource(R.mipmap.star_level2)
                    taskProgress.progressDrawable = getScaledDrawable(R.drawable.progressbar_11_80f3a342)
                }
                3-> {
                    taskStar.setImageResource(R.mipmap.star_level3)
                    taskProgress.progressDrawable = getScaledDrawable(R.drawable.progressbar_11_80fef849)
                }
                else -> {
                    taskStar.setImageResource(R.mipmap.star_level0)
                    taskProgress.progressDrawable = getScaledDrawable(R.drawable.progressbar_11_80a6a2a7)
                }
            }
        }
    }
}
