/*
 * Shows a dialog for joining or renewing the fan club of one live room, and buys the membership
 * duration the user picks. The host's avatar, frame, name, fan count and top fans come from the
 * activity-scoped LiveRoomViewModel. The duration options come from the activity-scoped brand view
 * model. onViewCreated wires the views first, then observes both view models, then starts loading
 * the durations. Picking an option, either the recommended default or a click, sets the shared
 * fields dUuid, selectedPosition and defPrice. The join button reads dUuid together with the
 * cached roomInfo to send the purchase request.
 */
package com.velmenia.live.business.fans

import live.ApiParams

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.business.live.im.core.IMManager
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.live.video.roominfo.RoomState
import com.velmenia.live.business.wallet.main.WalletActivity
import app.live.DebugLogger
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.dp2px
import app.live.ApiManager
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.FansBrandDefDetailDto
import com.velmenia.live.data.been.FansBrandDetailDto
import com.velmenia.live.data.been.FansTopDto
import com.velmenia.live.ui.PureBaseDialogFragment

import app.live.FansBrandBagViewModel as JoinFansViewModel
import app.live.ImageUtils
import app.live.LoadingObserver
import app.live.RefreshEvent
import app.live.RoomMemberInfo
import app.live.observeOnMain
import app.live.subscribeOnIO

import org.greenrobot.eventbus.EventBus

/**
 * 直播间粉丝团申请页
 */
class JoinFansClubDialogFragment : PureBaseDialogFragment() {

    /**
     * Puts the room number, button label and button type into the arguments that the lazy
     * properties below read back; creating the fragment any other way makes roomNo and btnType
     * throw on their arguments!! access.
     */
    companion object Factory {
        fun newInstance(roomNo: Int, btnText: String?, btnType: Int): JoinFansClubDialogFragment {
            val fragment = JoinFansClubDialogFragment()
            val bundle = Bundle()
            bundle.putInt("extra_room_no", roomNo)
            bundle.putString("extra_join_fans_btn", btnText)
            bundle.putInt("extra_join_fans_btn_type", btnType)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val logger by lazy {
        DebugLogger(this.javaClass.simpleName, false)
    }

    /**
     * Scoped to the host activity, so this dialog shares room data with the room screen; lazy so
     * requireActivity runs only once the fragment is attached.
     */
    private val roomViewModel: LiveRoomViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java)
    }

    /**
     * Also activity-scoped; its brandDefs list drives the duration adapter and the default
     * selection.
     */
    private val joinFansViewModel: JoinFansViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(JoinFansViewModel::class.java)
    }

    private val roomNo by lazy {
        arguments!!.getInt("extra_room_no")
    }
    private val btnText by lazy {
        arguments?.getString("extra_join_fans_btn")
    }
    /**
     * Only 0 (Buy) and 1 (Renew) produce analytics events in reportPurchase; any other value
     * reports nothing.
     */
    private val btnType by lazy {
        arguments!!.getInt("extra_join_fans_btn_type")
    }

    /**
     * Set by bindRoomInfo and null until the first room emission, so the rank and join clicks do
     * nothing before then.
     */
    private var roomInfo: RoomMemberInfo? = null

    /**
     * The same list instance is handed to avatarAdapter, so bindRoomInfo edits it in place and
     * then notifies the adapter instead of replacing it.
     */
    private val tops = mutableListOf<FansTopDto>()
    private val avatarAdapter by lazy {
        FansAvatarAdapter(tops)
    }

    private val datesAdapter by lazy {
        JoinFansDateAdapter()
    }

    /**
     * Id of the selected duration; while it is null the join click sends no request.
     */
    private var dUuid: String? = null

    private var defPrice: String? = null

    /**
     * Uses the host activity's fragment manager, so it also works right after this dialog has been
     * dismissed.
     */
    private fun showUpgradeDialog() {
        activity?.run { UpgradeFansDialogFragment.newInstance(roomNo).show(supportFragmentManager) }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.dialog_join_fan_club2, container, false)

    /**
     * avatarAdapter is a fragment field that outlives the view, so its listener is cleared here
     * together with the click listeners set in initViews.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        avatarAdapter.setOnItemClickListener(null)
        requireView().findViewById<ImageView>(R.id.arrow_right).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.tv_disconnect1).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.llJoin).setOnClickListener(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.info("$this onViewCreated")

        // Adapters must be attached before the observers below fire, because bindRoomInfo and
        // applyBrandDefs update views that depend on them.
        initViews()
        // roomInfo emits a map keyed by room number; only this room's entry is bound, and the
        // dialog closes once that room reaches LIVE_END.
        roomViewModel.roomInfo.observe(this) { roomMap ->
            roomMap
                ?.run { get(roomNo) }
                ?.apply {
                    bindRoomInfo(this)
                    if (state == RoomState.LIVE_END) {
                        dismissAllowingStateLoss()
                    }
                }
        }

        // Each emission replaces the adapter items and then reapplies the recommended default.
        joinFansViewModel.brandDefs.observe(this) { defList ->
            datesAdapter.setItems(defList)
            applyBrandDefs(defList)
        }
        // Called after the observer is registered, so the loaded list reaches this dialog.
        joinFansViewModel.loadBrandDefs()
    }

    /**
     * Picks the event by index, not by item content. For example, btnType 1 with selectedPosition
     * 2 reports "Renew_180Cli"; -1 or an index above 3 reports nothing.
     */
    private fun reportPurchase() {
        if (btnType == 0) {
            when (selectedPosition) {
                0 -> analyticsReport("Buy_30Cli")
                1 -> analyticsReport("Buy_90Cli")
                2 -> analyticsReport("Buy_180Cli")
                3 -> analyticsReport("Buy_365Cli")
            }

        } else if (btnType == 1) {
            when (selectedPosition) {
                0 -> analyticsReport("Renew_30Cli")
                1 -> analyticsReport("Renew_90Cli")
                2 -> analyticsReport("Renew_180Cli")
                3 -> analyticsReport("Renew_365Cli")
            }
        }

    }

    private fun initViews() {
        // Returns without wiring anything if detached; the captured activity provides
        // supportFragmentManager inside the click lambdas below.
        val activity = activity ?: return
        requireView().findViewById<TextView>(R.id.txt_newJoinFans_sure).text = btnText
        requireView().findViewById<ImageView>(R.id.tv_disconnect1).setThrottleClickListener {
            startActivity(Intent(it.context, FanClubIntroductionActivity::class.java))
        }
        // Closes this dialog and opens the fan ranking with the club id (an empty string if it is
        // absent) and the fan count.
        requireView().findViewById<ImageView>(R.id.arrow_right).setThrottleClickListener {
            dismissAllowingStateLoss()
            roomInfo
                ?.let { roomInfo -> roomInfo.liveItem }
                ?.let { roomItem -> roomItem.fansClubDto }
                ?.run {
                    FansRankDialogFragment.newInstance(roomNo, fcUuid ?: "", fansCount)
                        .show(activity.supportFragmentManager)
                }
        }

        // Needs a bound roomInfo with a non-null fcUuid and a selected dUuid; the analytics event
        // is sent before the request, so it is reported even if the purchase fails.
        requireView().findViewById<ConstraintLayout>(R.id.llJoin).setThrottleClickListener {
            roomInfo?.liveItem?.fansClubDto?.let { fansClubDto ->
                fansClubDto.fcUuid?.let { fcUuid ->
                    dUuid?.let {
                        reportPurchase()
                        requestJoinFansClub(fcUuid, it)
                    }
                }
            }
        }

        // Tapping any top-fan avatar behaves the same as the arrow: it closes this dialog and
        // opens the ranking.
        avatarAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                dismissAllowingStateLoss()
                roomInfo
                    ?.let { roomInfo -> roomInfo.liveItem }
                    ?.let { roomItem -> roomItem.fansClubDto }
                    ?.run {
                        FansRankDialogFragment.newInstance(roomNo, fcUuid ?: "", fansCount)
                            .show(activity.supportFragmentManager)
                    }
            }
        })

        requireView().findViewById<RecyclerView>(R.id.rvAvatar).apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            adapter = avatarAdapter
        }


        // With no item animator, selection changes redraw the rows directly instead of running
        // change animations.
        requireView().findViewById<RecyclerView>(R.id.rv_newJoinFans_date).apply {
            adapter = datesAdapter
            itemAnimator = null
        }

        // The adapter reports events as a name plus an untyped parameter, which
        // handleAdapterListener filters.
        datesAdapter.setCallback(::handleAdapterListener)
    }

    /**
     * -1 means nothing is selected yet.
     */
    private var selectedPosition = -1
    /**
     * Every item with recommend == 1 overwrites the selection, so when several are flagged the
     * last one wins (flags on 1 and 3 select 3). If none is flagged, the previous selection,
     * possibly empty, stays.
     */
    private fun applyBrandDefs(list: List<FansBrandDefDetailDto>) {
        list.forEachIndexed { index, fansBrandDefDetailDto ->
            if (fansBrandDefDetailDto.recommend != null && fansBrandDefDetailDto.recommend == 1) {
                dUuid = fansBrandDefDetailDto.dUuid
                selectedPosition = index
                defPrice = fansBrandDefDetailDto.defPrice
                requireView().findViewById<TextView>(R.id.tvPrice).text = defPrice
                showGiftPreview(
                    fansBrandDefDetailDto.giftImgUrl,
                    fansBrandDefDetailDto.giftName,
                    fansBrandDefDetailDto.giveAmount
                )
            }
        }

    }

    /**
     * Handles only "adapter_item_clicked" with a Pair of the option and its index; any other event
     * or parameter is ignored.
     */
    private fun handleAdapterListener(event: String, param: Any?) {
        when (event) {
            "adapter_item_clicked" -> {
                (param as? Pair<FansBrandDefDetailDto, Int>)?.also { pair ->
                    datesAdapter.setSelectedPosition(pair.second)
                    dUuid = pair.first.dUuid
                    showGiftPreview(
                        pair.first.giftImgUrl,
                        pair.first.giftName,
                        pair.first.giveAmount
                    )
                    selectedPosition = pair.second
                    defPrice = pair.first.defPrice
                    requireView().findViewById<TextView>(R.id.tvPrice).text = defPrice
                }
            }
        }
    }

    /**
     * Caches roomInfo for the click handlers and the purchase success path, then fills the header
     * views.
     */
    private fun bindRoomInfo(roomInfo: RoomMemberInfo) {
        this.roomInfo = roomInfo

        requireView().findViewById<RoundedImageView>(R.id.avatar).loadImage(
            ImageUtils.buildImageUrl(roomInfo.liveItem.roomOwnerProfilePicture, dp2px(40))
        )
        // The frame is shown only for a non-empty URL; INVISIBLE rather than GONE keeps its layout
        // space.
        if (roomInfo.liveItem.headframeUrl != null && roomInfo.liveItem.headframeUrl!!.isNotEmpty()) {
            requireView().findViewById<ImageView>(R.id.iv_frame).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_frame).loadImage(
                ImageUtils.buildImageUrl(roomInfo.liveItem.headframeUrl, dp2px(43), 0, 10, 0)
            )
        } else {
            requireView().findViewById<ImageView>(R.id.iv_frame).visibility = View.INVISIBLE
        }
        requireView().findViewById<TextView>(R.id.liverName).text =
            getString(R.string.fans_club, roomInfo.liveItem.roomOwnerNickName)
        requireView().findViewById<TextView>(R.id.account).text = getString(
            R.string.fans_number,
            roomInfo.liveItem.fansClubDto?.fansCount.toString()
        )
        // Keeps at most the first three top fans; a null or empty list leaves the previously shown
        // avatars.
        roomInfo.liveItem.fansClubDto?.tops?.let {
            if (it.isNotEmpty()) {
                tops.clear()
                tops.addAll(it.take(3))
                avatarAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * The label joins name and amount with "*"; for example, giftName "Rose" with giveAmount 10
     * shows "Rose*10".
     */
    @SuppressLint("SetTextI18n")
    private fun showGiftPreview(giftImgUrl: String?, giftName: String?, giveAmount: Int) {
        requireView().findViewById<ImageView>(R.id.imageView_newJoinFans_gift_one).loadImage(
            ImageUtils.buildImageUrl(giftImgUrl, dp2px(70))
        )
        requireView().findViewById<TextView>(R.id.txt_newJoinFans_gift_one).text =
            giftName + "*" + giveAmount
    }

    /**
     * Returns if detached; ctx drives the LoadingObserver and the wallet intent.
     */
    private fun requestJoinFansClub(fcUuid: String, dUuid: String) {
        val ctx = context ?: return
        ApiManager.getInstance().apiService.buyFansBrand(
            ApiParams.getInstance().requestFcDUuid(fcUuid, dUuid)
        )
            .subscribeOnIO()
            .observeOnMain()
            .subscribe(object :
                LoadingObserver<ApiResult<FansBrandDetailDto>>(ctx, this) {
                override fun onNext(response: ApiResult<FansBrandDetailDto>) {
                    // errcode 0 is success. The cached fan club DTO is updated locally, with the
                    // count incremented and membership fields copied from the response, so the
                    // header shows the new count before the room detail refresh arrives.
                    if (response.errcode == 0) {
                        roomInfo?.liveItem?.fansClubDto?.let { fansClubDto ->
                            fansClubDto.fansCount += 1
                            fansClubDto.fbStatus = 1
                            fansClubDto.fbLevel = response.data.fbLevel
                            fansClubDto.fbName = response.data.fbName
                            fansClubDto.fbUuid = response.data.fbUuid
                        }

                        requireView().findViewById<TextView>(R.id.account).text = getString(
                            R.string.fans_number,
                            roomInfo?.liveItem?.fansClubDto?.fansCount.toString()
                        )
                        // Posts a room-detail refresh event and asks the view model to reload this
                        // room.
                        EventBus.getDefault().post(RefreshEvent("UPDATE_ROOM_DETAIL"))
                        roomViewModel.refreshRoomDetail(roomNo)
                        // Closes this dialog, opens the upgrade dialog, and sends a chat message
                        // to the room.
                        dismissAllowingStateLoss()
                        showUpgradeDialog()
                        IMManager.sendMessage(
                            roomNo, getString(R.string.i_joined_the_fan_club), 0, "#FEE001"
                        )
                    } else {
                        logDebug(response.msg)
                        // errcode 4005 opens WalletActivity and closes the dialog; every other
                        // error is only logged.
                        if (response.errcode == 4005) {
                            startActivity(Intent(ctx, WalletActivity::class.java))
                            dismissAllowingStateLoss()
                        }
                    }
                }
            })
    }
}
