/*
 * Shows a live room's fan club dialog with the daily task list, the level and intimacy progress,
 * up to three top fans and a panel to pay for the fan badge. After the views are wired, it
 * observes two view models scoped to the host activity: the room info map (keyed by room number)
 * drives the owner header, the badge-status panel and the avatars, and the brand detail drives the
 * task list header and rows. Task clicks post bus events and close the dialog. A successful
 * payment asks the room view model to reload, which feeds back through the room info observer.
 * Create it through newInstance so the room number argument exists.
 */
package com.velmenia.live.business.fans

import live.ApiParams

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getResColor
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.FansBrandDetailDto
import com.velmenia.live.data.been.FansTopDto
import com.velmenia.live.data.been.TaskDto
import com.velmenia.live.ui.PureBaseDialogFragment
import com.velmenia.live.ui.widget.FansCardView
import com.velmenia.live.utils.SpanUtils
import app.live.AppConfig
import app.live.FansBrandBagViewModel as JoinFansViewModel
import app.live.ImageUtils
import app.live.LiveToOpenBackpackEvent
import app.live.EmptyToken
import app.live.RefreshEvent
import app.live.RoomMemberInfo
import app.live.SimpleSubscriber
import app.live.attachLifecycle
import app.live.observeOnMain
import app.live.subscribeOnIO
import org.greenrobot.eventbus.EventBus

/**
 * 粉丝团每日任务
 */
class FansTaskDialogFragment : PureBaseDialogFragment() {

    /**
     * Read once from the arguments bundle filled by newInstance; the non-null assertion throws if
     * the fragment was built any other way.
     */
    private val roomNo by lazy {
        arguments!!.getInt("extra_room_no")
    }

    /**
     * Both view models come from the activity's provider, so this dialog shares the instances the
     * room screen fills; lazy so requireActivity runs only after the fragment is attached.
     */
    private val joinFansViewModel: JoinFansViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(JoinFansViewModel::class.java)
    }
    private val roomViewModel: LiveRoomViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java)
    }

    /**
     * Config price string shown in tvPrice; payFansBoard reads the same key again when it sends
     * the request.
     */
    private val fansBrandAddClubPrice by lazy {
        AppConfig.getInstance().getConfigValue("FANSBRAND_ADDCLUB_PRICE")
    }
    /**
     * Latest entry for this room from roomInfo; it stays null until the first emission, and until
     * then payFansBoard and showFansRank do nothing.
     */
    private var roomData: RoomMemberInfo? = null

    /**
     * Inflated in initialViews and written by bindBrandDetail, which skips the header while this
     * is null.
     */
    private var headerView: View? = null
    /**
     * tasks and tops are the backing lists handed to the adapters, so they are changed in place
     * and followed by notifyDataSetChanged instead of being reassigned.
     */
    private val tasks = ArrayList<TaskDto>()
    private val tops = ArrayList<FansTopDto>()
    private val taskAdapter = TaskListAdapter(tasks)
    private val avatarAdapter: FansAvatarAdapter = FansAvatarAdapter(tops)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_fans_task, container, false)
    }
    
    /**
     * Drops the click listeners set in initialViews so the lambdas holding this fragment are
     * released with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<RelativeLayout>(R.id.rlFind).setOnClickListener(null)
        requireView().findViewById<LinearLayout>(R.id.llFind).setOnClickListener(null)
        avatarAdapter.setOnItemClickListener(null)
        requireView().findViewById<RecyclerView>(R.id.rvAvatar).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.arrow_right).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.tv_disconnect1).setOnClickListener(null)
        taskAdapter.setOnItemClickListener(null)
    }
    
    /**
     * initialViews runs before the observers are registered because LiveData can deliver a stored
     * value at once, and bindBrandDetail needs headerView and the adapters in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialViews()
        // Binds only this dialog's room from the map; a null map or a missing entry leaves the
        // views as they are.
        roomViewModel.roomInfo.observe(this, Observer { map ->
            map?.get(roomNo)?.let(::bindRoomData)
        })
        joinFansViewModel.brandDetail.observe(this, Observer(::bindBrandDetail))
        requireView().findViewById<TextView>(R.id.tvPrice).text = fansBrandAddClubPrice
    }


    private fun initialViews() {
        requireView().findViewById<RelativeLayout>(R.id.rlFind).setThrottleClickListener {

        }
        requireView().findViewById<LinearLayout>(R.id.llFind).setThrottleClickListener {
            analyticsReport("UsedFansBoardBtnCli")
            payFansBoard()
        }
        // The avatar strip, its items (listener below) and the arrow all lead to showFansRank.
        requireView().findViewById<RecyclerView>(R.id.rvAvatar).setThrottleClickListener {
            showFansRank()
        }
        requireView().findViewById<ImageView>(R.id.arrow_right).setThrottleClickListener {
            showFansRank()
        }
        requireView().findViewById<ImageView>(R.id.tv_disconnect1).setThrottleClickListener {
            val intent = Intent(it.context, FanClubIntroductionActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<RecyclerView>(R.id.rvAvatar).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = avatarAdapter

            avatarAdapter.setOnItemClickListener { _, _, _ ->
                showFansRank()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvTasks).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = taskAdapter
        }
        // The header sits above the task rows and holds the intimacy, level and card views that
        // bindBrandDetail fills.
        headerView = layoutInflater.inflate(R.layout.task_list_header, null, false)
        taskAdapter.setHeaderView(headerView)
        // Acts only when the clicked view's id is task_income, choosing by the row's jumpTo:
        // "room" just closes; the two gift values post a RefreshEvent and ask for the backpack tab
        // (1 for fan gifts, 0 for common gifts); "roomSend" posts EmptyToken; any other value does
        // nothing.
        taskAdapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            if (view.id == R.id.task_income) {
                when (taskAdapter.data[position].jumpTo) {
                    "room" -> dismissAllowingStateLoss()
                    "fanGiftP" -> {
                        EventBus.getDefault().post(
                            RefreshEvent(
                                "fanGiftP"
                            )
                        )
                        postEvent(LiveToOpenBackpackEvent(1))
                        dismissAllowingStateLoss()
                    }
                    "commonGiftP" -> {
                        EventBus.getDefault().post(
                            RefreshEvent(
                                "commonGiftP"
                            )
                        )
                        postEvent(LiveToOpenBackpackEvent(0))
                        dismissAllowingStateLoss()
                    }
                    "roomSend" -> {
                        EventBus.getDefault().post(
                            RefreshEvent(
                                "roomSend"
                            )
                        )
                        postEvent(EmptyToken())
                        dismissAllowingStateLoss()
                    }
                }
            }
        })
    }

    /**
     * 点击开通粉丝牌支付
     */
    private fun payFansBoard() {
        // Runs only when the room has a fan club with an fbUuid, otherwise the tap does nothing.
        // On errcode 0 it closes, reports, posts UPDATE_ROOM_DETAIL and reloads the room detail;
        // any other code only logs the message. attachLifecycle ties the subscription to this
        // fragment.
        roomData?.liveItem?.fansClubDto?.fbUuid?.let { fbUuid ->
            val retrievePrice =
                AppConfig.getInstance().getConfigValue("FANSBRAND_ADDCLUB_PRICE")
            val observable =
                apiService().retrieveFansBrand(
                    ApiParams.getInstance().requestRetrievePrice(fbUuid, retrievePrice)
                )
            observable.subscribeOnIO().observeOnMain()
                .subscribe(object : SimpleSubscriber<ApiResult<Void>>() {
                    override fun onNext(t: ApiResult<Void>) {
                        if (t.errcode == 0) {
                            dismissAllowingStateLoss()
                            analyticsReport("UsedFansBoardPaySuccess")
                            EventBus.getDefault().post(RefreshEvent("UPDATE_ROOM_DETAIL"))
                            roomViewModel.refreshRoomDetail(roomNo)
                        } else {
                            logDebug(t.msg)
                        }
                    }
                }.attachLifecycle(this))
        }
    }


    private fun showFansRank() {
        // The rank dialog is shown on the activity's fragment manager so it can stay up after this
        // one is dismissed; this dialog closes even without fan club data, but nothing happens
        // when detached.
        activity?.let { activity ->
            roomData?.liveItem?.fansClubDto?.let {
                FansRankDialogFragment.newInstance(
                    roomNo,
                    it.fcUuid.orEmpty(),
                    it.fansCount
                ).show(activity.supportFragmentManager)
            }
            dismissAllowingStateLoss()
        }
    }

    /**
     * fbStatus picks the panel: 1 hides the rlFind panel, 2 shows it with the FANSBRAND_EXPIRE
     * config text and turns on the FansTaskManager timer, and any other value dismisses the
     * dialog, though the rest of this method still runs.
     */
    private fun bindRoomData(k: RoomMemberInfo) {
        roomData = k
        k.liveItem.fansClubDto?.let {
            when (it.fbStatus) {
                1 -> {
                    requireView().findViewById<RelativeLayout>(R.id.rlFind).visibility = View.GONE
                }
                2 -> {
                    requireView().findViewById<RelativeLayout>(R.id.rlFind).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvLost).text =
                        getString(
                            R.string.card_lost_reason,
                            AppConfig.getInstance().getConfigValue(
                                "FANSBRAND_EXPIRE"
                            )
                        )
                    // 启动定时器
                    FansTaskManager.setTimerEnabled(true)
                }
                else -> {
                    dismissAllowingStateLoss()
                }
            }
            // Avatar image is requested at 40dp, the head frame at 43dp with quality 10.
            requireView().findViewById<RoundedImageView>(R.id.avatar).loadImage(
                ImageUtils.buildImageUrl(
                    k.liveItem.roomOwnerProfilePicture, dp2px(40)
                )
            )
            // With no frame URL the frame turns INVISIBLE, not GONE, so the avatar layout keeps
            // its space.
            if (k.liveItem.headframeUrl.isNullOrEmpty().not()) {
                requireView().findViewById<ImageView>(R.id.iv_frame).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_frame).loadImage(
                    ImageUtils.buildImageUrl(
                        k.liveItem.headframeUrl, dp2px(43),
                        quality = 10
                    )
                )
            } else {
                requireView().findViewById<ImageView>(R.id.iv_frame).visibility = View.INVISIBLE
            }
            requireView().findViewById<TextView>(R.id.liverName).text = getString(
                R.string.fans_club,
                k.liveItem.roomOwnerNickName
            )
            requireView().findViewById<TextView>(R.id.account).text = getString(
                R.string.fans_number,
                k.liveItem.fansClubDto?.fansCount.toString()
            )
            // At most the first three top fans are kept; a null or empty list leaves the avatars
            // from the previous bind.
            it.tops?.let { topUsers ->
                if (topUsers.isNotEmpty()) {
                    tops.clear()
                    tops.addAll(topUsers.take(3))
                    avatarAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Header shows "Today:" then today's intimacy over today's cap, and the level bar uses
     * fbLevelValue as max with intimacy as progress, e.g. intimacy 30 with fbLevelValue 100 fills
     * the bar to 30%.
     */
    private fun bindBrandDetail(dto: FansBrandDetailDto) {
        headerView?.also { v ->
            v.findViewById<TextView>(R.id.expAccount).text =
                SpanUtils()
                    .append("Today:")
                    .setForegroundColor(getResColor(R.color.gray_666666))
                    .append("${dto.todayIntimacy}")
                    .setForegroundColor(getResColor(R.color.gray_666666))
                    .append("/${dto.todayMax}")
                    .setForegroundColor(getResColor(R.color.gray_B5B5B5))
                    .build()

            v.findViewById<FansCardView>(R.id.fansCardView).setData(
                dto.fbLevel,
                dto.fbName,
                dto.fbStatus
            )

            v.findViewById<TextView>(R.id.level).text = "lv.${dto.fbLevel}"

            v.findViewById<TextView>(R.id.levelExp).apply {
                text = SpanUtils()
                    .append("${dto.intimacy}")
                    .setForegroundColor(getResColor(R.color.red_FF7D82))
                    .append("/${dto.fbLevelValue}")
                    .setForegroundColor(getResColor(R.color.gray_666666))
                    .build()
            }

            v.findViewById<ProgressBar>(R.id.progressbar).apply {
                max = dto.fbLevelValue
                progress = dto.intimacy
            }
        }
        // The task rows are replaced wholesale by each detail update.
        tasks.clear()
        tasks.addAll(dto.tasks)
        // True only when today's intimacy equals the daily cap, e.g. 50/50 gives true and 40/50
        // gives false.
        taskAdapter.fansEnabled = (dto.todayIntimacy == dto.todayMax)
        taskAdapter.notifyDataSetChanged()
    }

    companion object Factory {

        /**
         * Stores the room number under the key that roomNo reads back.
         */
        fun newInstance(roomNo: Int): FansTaskDialogFragment {
            return FansTaskDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt("extra_room_no", roomNo)
                }
            }
        }
    }

}
