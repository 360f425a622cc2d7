/*
 * A dialog that shows a room's fan-club standing and sells up to three fan packs. It reads the
 * room number from its arguments and observes room info shared across the activity. Each room
 * update binds the header and top fans, then asks the pack view model to load the pack list and
 * level detail for the club's fbUuid. Those results fill the three pack slots and the level bar.
 * Buy clicks go through buyBag, which uses the stored liveRoom, so nothing is bought until room
 * info has arrived. While the dialog is resumed it is registered on the default EventBus, so
 * EmptyHolder4 events can open quick payment.
 */
package com.velmenia.live.business.fans

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.ConfirmDialog
import app.live.DebugLogger
import app.live.EmptyHolder4
import app.live.FansBrandBagViewModel
import app.live.ImageUtils
import app.live.RoomMemberInfo
import app.live.AnalyticsConstants
import com.chad.library.adapter.base.BaseQuickAdapter
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.live.video.roominfo.RoomState
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getResColor
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.FansBrandBagDetailDto
import com.velmenia.live.data.been.FansTopDto
import com.velmenia.live.ui.PureBaseDialogFragment
import com.velmenia.live.utils.SpanUtils
import com.velmenia.live.widgets.MarqueeTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UpgradeFansDialogFragment : PureBaseDialogFragment() {

    /**
     * Created on first use; only onViewCreated logs through it.
     */
    private val logger: DebugLogger by lazy { DebugLogger(javaClass.simpleName, false) }

    /**
     * Scoped to the activity, so it shares room info with other fragments in that activity; it is
     * lazy, so requireActivity is only called on first use in onViewCreated.
     */
    private val roomViewModel: LiveRoomViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java)
    }

    /**
     * Also activity-scoped; bindRoomInfo triggers its loads, and onViewCreated observes its
     * bagList and brandDetail results.
     */
    private val joinFansViewModel: FansBrandBagViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(FansBrandBagViewModel::class.java)
    }
    /**
     * Reads the value newInstance stored. The `!!` throws if the fragment was created without
     * arguments, and Bundle.getInt gives 0 when the key is absent. It is public because
     * ConfirmTaskClickListener reads it.
     */
    val roomNo: Int by lazy {
        arguments?.getInt("extra_room_no")!!
    }
    /**
     * Set only by bindRoomInfo; while it is null, every click handler that needs club data does
     * nothing.
     */
    private var liveRoom: RoomMemberInfo? = null
    /**
     * Replaced only by a non-empty pack list; the three buy buttons index it at 0, 1 and 2.
     */
    private var bagList: MutableList<FansBrandBagDetailDto>? = null


    companion object {
        /**
         * Use this instead of the constructor, because roomNo is read from the bundle it fills.
         */
        fun newInstance(roomNo: Int): UpgradeFansDialogFragment {
            val fragment = UpgradeFansDialogFragment()
            val bundle = Bundle().also {
                it.putInt("extra_room_no", roomNo)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Never reassigned: bindRoomInfo clears and refills it with at most three entries and then
     * notifies the adapter built from it, and itemDecoration reads its size.
     */
    private val topFans = ArrayList<FansTopDto>()
    private val avatarAdapter: FansAvatarAdapter by lazy {
        FansAvatarAdapter(topFans)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.dialog_upgrade_fans_fragment, container, false)

    /**
     * Detaches the adapter's item listener and the click listeners that initialViews set, so their
     * lambdas, which capture this fragment, are released.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        avatarAdapter.setOnItemClickListener(null)
        view?.let {
            it.findViewById<ImageView>(R.id.arrow_right).setOnClickListener(null)
            it.findViewById<ImageView>(R.id.tv_disconnect1).setOnClickListener(null)
            it.findViewById<TextView>(R.id.txt_upGradeFans_goto_task).setOnClickListener(null)
            it.findViewById<ConstraintLayout>(R.id.con_upGradeFans_expire).setOnClickListener(null)
            it.findViewById<TextView>(R.id.txt_layout_upgradeFans_buy_one).setOnClickListener(null)
            it.findViewById<TextView>(R.id.txt_layout_upgradeFans_buy_two).setOnClickListener(null)
            it.findViewById<TextView>(R.id.txt_layout_upgradeFans_buy_three).setOnClickListener(null)
        }
    }

    /**
     * Delivered on the main thread, and only between onResume and onPause. It sets the same
     * recharge source as the low-balance branch of buyBag before opening quick payment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EmptyHolder4) {
        AnalyticsConstants.rechargeSource = "FROM_BUY_FANS_PACKAGE"
        QuickPaymentDialogFragment.newInstance(roomNo = roomNo).show(this.childFragmentManager)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume; EventBus throws if one subscriber is registered
        // twice, so each resume must follow an unregister.
        EventBus.getDefault().unregister(this)
    }


    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    /**
     * Listeners are wired before any observer runs, so clicks are handled as soon as data binds.
     * The observers use the fragment as lifecycle owner.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.info("$this onViewCreated")
        initialViews()
        roomViewModel
                .roomInfo
                .observe(this) { room ->
                    room?.get(roomNo)?.also { info ->
                        bindRoomInfo(info)
                        // Checked after binding, so a room whose live has ended closes the dialog
                        // even while it is open.
                        if (info.state == RoomState.LIVE_END) {
                            dismissAllowingStateLoss()
                        }
                    }
                }

        // A null or empty pack list leaves the earlier packs and bagList untouched, while the
        // expiry banner is toggled on every emission.
        joinFansViewModel.bagList.observe(this) { dto ->
            if (dto.bagDef?.isNotEmpty() == true) {
                bagList = dto.bagDef
                bindBagPrices(dto.bagDef)

            }

            if (dto.mustRenew) {
                // Fills the owner's nickname and the expiry time into the template; the nickname
                // is null if room info has not arrived yet.
                view.findViewById<MarqueeTextView>(R.id.txt_upGradeFans_expire_tip).text = String.format(getString(R.string.txt_upgrade_buy_alert_expire), liveRoom?.liveItem?.roomOwnerNickName, dto.expireTime)
                view.findViewById<ConstraintLayout>(R.id.con_upGradeFans_expire).visibility = View.VISIBLE
            } else {
                view.findViewById<ConstraintLayout>(R.id.con_upGradeFans_expire).visibility = View.GONE
            }
        }
        // The bar runs from 0 to fbLevelValue; for example, intimacy 120 and fbLevelValue 300 show
        // a bar 40% full and the text "120/300".
        joinFansViewModel.brandDetail.observe(this) {
            view.findViewById<ProgressBar>(R.id.progressbar).max = it.fbLevelValue
            view.findViewById<ProgressBar>(R.id.progressbar).progress = it.intimacy
            view.findViewById<TextView>(R.id.txt_upgrade_fans_level).text = "Lv." + it.fbLevel
            view.findViewById<TextView>(R.id.txt_upgrade_fans_exp).text = SpanUtils()
                    .append(it.intimacy.toString())
                    .setForegroundColor(getResColor(R.color.white))
                    .append("/" + it.fbLevelValue)
                    .setForegroundColor(getResColor(R.color.white)).create()
        }
    }


    private fun initialViews() {
        // Wires nothing if the fragment is not attached; each handler below captures this activity
        // instance.
        val activity = activity ?: return
        requireView().findViewById<ImageView>(R.id.tv_disconnect1).setThrottleClickListener {
            startActivity(Intent(it.context, FanClubIntroductionActivity::class.java))
        }
        // Both this arrow and a tap on any avatar close this dialog and open the rank dialog,
        // passing an empty uuid when fcUuid is null.
        requireView().findViewById<ImageView>(R.id.arrow_right).setThrottleClickListener {
            dismissAllowingStateLoss()
            liveRoom?.liveItem?.fansClubDto?.let { fans ->
                FansRankDialogFragment.newInstance(roomNo, fans.fcUuid ?: "", fans.fansCount).show(activity.supportFragmentManager)
            }

        }
        // Same outcome as the confirm button built in buyBag: it closes this dialog and opens the
        // task dialog only when the club has an fcUuid.
        requireView().findViewById<TextView>(R.id.txt_upGradeFans_goto_task).setThrottleClickListener {
            analyticsReport("UpgradeCli")
            dismissAllowingStateLoss()
            liveRoom?.liveItem?.fansClubDto?.fcUuid?.let {
                FansTaskDialogFragment.newInstance(roomNo).show(activity.supportFragmentManager)
            }
        }

        // The avatar row runs horizontally, and itemDecoration pulls each item over the next.
        requireView().findViewById<RecyclerView>(R.id.rvAvatar).run {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            avatarAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    dismissAllowingStateLoss()
                    liveRoom?.liveItem?.fansClubDto?.let { fans ->
                        FansRankDialogFragment.newInstance(roomNo, fans.fcUuid ?: "", fans.fansCount).show(activity.supportFragmentManager)
                    }
                }
            })
            requireView().findViewById<RecyclerView>(R.id.rvAvatar).addItemDecoration(itemDecoration)
            requireView().findViewById<RecyclerView>(R.id.rvAvatar).adapter = avatarAdapter
        }


        // The expiry banner opens the join dialog in renew form, but only when the club has an
        // fcUuid.
        requireView().findViewById<ConstraintLayout>(R.id.con_upGradeFans_expire).setThrottleClickListener {
            dismissAllowingStateLoss()
            liveRoom?.liveItem?.fansClubDto?.fcUuid?.let {
                analyticsReport("RenewCli")
                JoinFansClubDialogFragment.newInstance(roomNo, btnText = getString(R.string.txt_join_fans_alert_renew), btnType = 1).show(activity.supportFragmentManager)
            }
        }



        // Each buy button maps to a fixed index in bagList; before the list loads, bagList is null
        // and the tap does nothing.
        requireView().findViewById<TextView>(R.id.txt_layout_upgradeFans_buy_one).setThrottleClickListener {
            bagList?.get(0)?.let { it ->
                buyBag(it.limitLevel, it.bagDefUuid, it.sellingPrice.toInt())
                analyticsReport("Buy_1pacCli")
            }
        }
        requireView().findViewById<TextView>(R.id.txt_layout_upgradeFans_buy_two).setThrottleClickListener {
            bagList?.get(1)?.let { it ->
                buyBag(it.limitLevel, it.bagDefUuid, it.sellingPrice.toInt())
                analyticsReport("Buy_2pacCli")
            }
        }

        requireView().findViewById<TextView>(R.id.txt_layout_upgradeFans_buy_three).setThrottleClickListener {
            bagList?.get(2)?.let { it ->
                buyBag(it.limitLevel, it.bagDefUuid, it.sellingPrice.toInt())
                analyticsReport("Buy_3pacCli")
            }
        }

    }

    /**
     * Shows all three slots and fills them from indices 0 to 2, so the list must hold at least
     * three entries; it is only called with a non-empty list.
     */
    private fun bindBagPrices(list: MutableList<FansBrandBagDetailDto>?) {
        list?.let {
            requireView().findViewById<ConstraintLayout>(R.id.con_layout_upgradeFans_one).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.con_layout_upgradeFans_two).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.con_layout_upgradeFans_three).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txt_layout_upgradeFans_price_one).text = list[0].realPrice
            requireView().findViewById<TextView>(R.id.txt_layout_upgradeFans_level_one).text = list[0].limitLevel.toString()
            requireView().findViewById<TextView>(R.id.txt_layout_upgradeFans_price_value_one).text = list[0].sellingPrice.toString()
            requireView().findViewById<TextView>(R.id.txt_layout_upgradeFans_price_two).text = list[1].realPrice
            requireView().findViewById<TextView>(R.id.txt_layout_upgradeFans_level_two).text = list[1].limitLevel.toString()
            requireView().findViewById<TextView>(R.id.txt_layout_upgradeFans_price_value_two).text = list[1].sellingPrice.toString()
            requireView().findViewById<TextView>(R.id.txt_layout_upgradeFans_price_three).text = list[2].realPrice
            requireView().findViewById<TextView>(R.id.txt_layout_upgradeFans_level_three).text = list[2].limitLevel.toString()
            requireView().findViewById<TextView>(R.id.txt_layout_upgradeFans_price_value_three).text = list[2].sellingPrice.toString()
        }
    }

    /**
     * Routes a purchase in one of three ways. For example, with 50 diamonds and a price of 100,
     * quick payment opens. With 200 diamonds, fbLevel 2 and a pack level of 3, a confirm dialog
     * offers the tasks. With fbLevel 3, buyFansBag(uuid, fbUuid) runs. It does nothing without
     * liveRoom or fansClubDto.
     */
    private fun buyBag(level: Int, uuid: String, price: Int) {
        val activity = activity ?: return
        liveRoom?.liveItem?.also { item ->
            if (item.diamondNum < price) {
                AnalyticsConstants.rechargeSource = "FROM_BUY_FANS_PACKAGE"
                QuickPaymentDialogFragment.newInstance(roomNo = roomNo).show(this.childFragmentManager)
            } else {
                item.fansClubDto?.also { fans ->
                    if (fans.fbLevel < level) {
                        val builder = ConfirmDialog.Builder(activity)
                        builder.setTitle(getString(R.string.txt_upgrade_buy_alert_title))
                        builder.setMessage(getString(R.string.txt_upgrade_buy_alert_content))
                        // Confirming closes this dialog and opens the task dialog; cancelling does
                        // nothing.
                        builder.setPositiveButton(getString(R.string.txt_upgrade_buy_alert_sure),
                                ConfirmTaskClickListener(fans, this, price, level, activity, uuid))
                        builder.setNegativeButton(getString(R.string.cancel), NoOpClickListener)
                        builder.show()
                    } else {
                        // A purchase needs the club's fbUuid; without it the tap is ignored.
                        fans.fbUuid?.let {
                            joinFansViewModel.buyFansBag(uuid, it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on every room update: it stores the info, binds the current user's avatar and name and
     * the owner's avatar and frame, then reloads the pack data.
     */
    private fun bindRoomInfo(info: RoomMemberInfo) {
        liveRoom = info
        requireView().findViewById<RoundedImageView>(R.id.imageView_upgrade_fans_head).loadImage(ImageUtils.buildImageUrl(getUser().profilePicture, dp2px(36)))
        requireView().findViewById<TextView>(R.id.txt_upgrade_fans_nickname).text = getUser().nickName
        requireView().findViewById<RoundedImageView>(R.id.avatar).loadImage(ImageUtils.buildImageUrl(info.liveItem.roomOwnerProfilePicture, dp2px(40)))

        if (!info.liveItem.headframeUrl.isNullOrEmpty()) {
            requireView().findViewById<ImageView>(R.id.iv_frame).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_frame).loadImage(ImageUtils.buildImageUrl(info.liveItem.headframeUrl, dp2px(43), quality = 10))
        } else {
            // INVISIBLE rather than GONE keeps the frame's space, so the layout does not shift.
            requireView().findViewById<ImageView>(R.id.iv_frame).visibility = View.INVISIBLE
        }
        requireView().findViewById<TextView>(R.id.liverName).text = getString(R.string.fans_club, info.liveItem.roomOwnerNickName)
        requireView().findViewById<TextView>(R.id.account).text = getString(R.string.fans_number, info.liveItem.fansClubDto?.fansCount.toString())
        // A null or empty tops list leaves the avatars already shown.
        info.liveItem.fansClubDto?.tops?.let { tops ->
            if (tops.isNotEmpty()) {
                topFans.clear()
                topFans.addAll(tops.take(3))
                avatarAdapter.notifyDataSetChanged()
            }
        }
        // liveRoom was just set to info, so both loads are keyed on this update's fbUuid, and each
        // room update loads them again.
        this@UpgradeFansDialogFragment.liveRoom?.let {
            it.liveItem?.fansClubDto?.fbUuid?.let { fbuuid ->
                joinFansViewModel?.loadBagList(fbuuid)
                joinFansViewModel?.loadBrandDetail(fbuuid)
            }

        }

    }


    /**
     * A negative right offset of 10 px on every item except the last makes the avatars overlap;
     * with three fans, positions 0 and 1 get -10 and position 2 gets 0.
     */
    private val itemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            if (parent.getChildAdapterPosition(view) != topFans.size - 1) { // 除最后一个外，头像右侧重叠 10px
                outRect.right = -10
            }
        }
    }
}
