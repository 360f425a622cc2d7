/*
 * Shows a dialog for sending a gift to seated members of a multi-audio room. The gift can come
 * from the gift list or from the user's backpack. newInstance puts the room number and the
 * recipient list into the arguments. onViewCreated wires the views, observes the activity-scoped
 * view models for gifts, backpack items and the room balance, and then starts the loads. Clicks on
 * gifts, members, tabs and the count picker update a small amount of selection state. sendGift
 * reads that state and branches on the selected tab: a gift-list send is checked against the coin
 * balance, and a backpack send against the item count.
 */
package com.velmenia.live.business.live.multiaudio.backpack

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import app.live.AnalyticsConstants
import app.live.AnimatorManager
import app.live.GiftCountPopup
import app.live.ZeroSuffixTrimmer
import app.live.LoadStatusUtils.isLoading
import app.live.plusElement
import app.live.removeIfMatches
import com.velmenia.live.R
import com.velmenia.live.business.live.multiaudio.roominfo.LiveMultiAudioRoomViewModel
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.getResColor
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.parseColor
import com.velmenia.live.core.utils.showToast
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.GiftListBean
import com.velmenia.live.data.been.live.multiaudio.LiveSeatInfo
import com.velmenia.live.ui.PureBaseDialogFragment
import kotlinx.android.synthetic.main.fragment_live_audio_backpack.*

class LiveAudioBackpackDialogFragment : PureBaseDialogFragment() {

    // Both view models are scoped to the activity, so gift lists, backpack selection and room info
    // are shared with the activity rather than owned by this dialog.
    private val roomViewModel: LiveMultiAudioRoomViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveMultiAudioRoomViewModel::class.java) }
    private val giftViewModel: LiveGiftViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveGiftViewModel::class.java) }
    // Both arguments are non-null asserted, so the dialog must be created through newInstance or
    // the first access throws.
    private val roomNo: Int by lazy { arguments?.getInt(EXTRA_ROOM_NO)!! }
    // The same list objects are handed to memberAdapter, so flipping `selected` here changes what
    // the adapter reports as selected ids.
    private val liveSeatUserInfo: ArrayList<LiveSeatUserInfo> by lazy { arguments?.getParcelableArrayList<LiveSeatUserInfo>(LIVE_SEAT_USER_INFO)!! }

    private val giftPagerAdapter: LiveMultiAudioBackpackPagerAdapter by lazy { LiveMultiAudioBackpackPagerAdapter(0) }
    private val backpackPagerAdapter: LiveMultiAudioBackpackPagerAdapter by lazy { LiveMultiAudioBackpackPagerAdapter(2) }
    private val memberAdapter: LiveMultiAudioBackpackMemberAdapter by lazy { LiveMultiAudioBackpackMemberAdapter() }

    // switchTab shows and hides these views as a group; the lazy lookup only resolves after the
    // layout is inflated.
    private val layGift: Array<ViewGroup> by lazy { arrayOf<ViewGroup>(giftViewPager, giftIndicator) }
    private val layBackpack: Array<ViewGroup> by lazy { arrayOf<ViewGroup>(backpackViewPager, backpackIndicator) }
    // Each of these views opens the quick payment dialog when clicked.
    private val layCoins: Array<View> by lazy { arrayOf<View>(coinsImage, coins, coinsArrow) }

    // This is the gift sendGift sends. switchTab resets it to the checked gift of the tab being
    // shown.
    private var selectedGift: GiftListBean? = null
    // Used only by updateSendCount, to cap the count on the backpack tab.
    private var selectedBackpackGift: GiftListBean? = null
    // Cached by updateAllButton; the all button reads it to decide whether to select or clear
    // every member.
    private var allSelected = false

    companion object {

        private const val EXTRA_ROOM_NO = "extra_room_no"
        private const val LIVE_SEAT_USER_INFO = "live_seat_user_info"

        /**
         * Recipients are seats whose memberId is above zero, minus the owner and the current user,
         * with the owner appended unless the current user is the owner. Example: seats 0, 5, 7 and
         * 9, owner 7, current user 9 gives [5], then [5, 7], sorted to [7, 5].
         */
        fun newInstance(
            roomNo: Int,
            roomOwnerId: Int,
            roomOwnerProfilePicture: String,
            list: List<LiveSeatInfo>,
            selectedMemberId: Int
        ): LiveAudioBackpackDialogFragment {
            // The owner gets seatIndex -1, so the sortedBy in the arguments always puts the owner
            // first.
            val roomOwner = LiveSeatUserInfo(
                roomOwnerId,
                roomOwnerProfilePicture,
                -1,
                selectedMemberId == roomOwnerId
            )
            val data = list
                .filter { (it.memberId ?: 0) > 0 }
                .removeIfMatches { it.memberId == roomOwnerId || it.memberId == getUser().id }
                .map { LiveSeatUserInfo.fromSeatInfo(it, it.memberId == selectedMemberId) }
            val otherUsers = if (roomOwner.memberId != getUser().id) data.plusElement(roomOwner)
            else data

            return LiveAudioBackpackDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(EXTRA_ROOM_NO, roomNo)
                    putParcelableArrayList(LIVE_SEAT_USER_INFO, ArrayList(otherUsers.sortedBy { it.seatIndex }))
                }
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_audio_backpack, container, false)
    }


    override fun onDestroyView() {
        // Clears the backpack selection held in the activity-scoped view model and detaches every
        // listener set up in initialViews.
        giftViewModel.clearBackpackGiftSelected()
        giftPagerAdapter.releaseListeners()
        backpackPagerAdapter.releaseListeners()
        memberAdapter.setOnMemberClickListener(null)
        all.setOnClickListener(null)
        tabGift.setOnClickListener(null)
        tabBackpack.setOnClickListener(null)
        layCoins.forEach { it.setOnClickListener(null) }
        menuSend.setOnClickListener(null)
        coins.setOnClickListener(null)
        sendCount.setOnClickListener(null)
        AnimatorManager.cancelAll()
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialViews()
        // Shows either the all button or the placeholder for having no one to send to.
        all.isVisible = liveSeatUserInfo.isNotEmpty()
        noneUser.isVisible = liveSeatUserInfo.isEmpty()

        // Opens on the gift tab. The adapters are still empty here, so selectedGift stays null
        // until the gifts observer runs.
        switchTab(0)

        sendCount.text = "1"

        memberAdapter.setMembers(liveSeatUserInfo)

        // getCoins
        roomViewModel.roomInfo.observe(this) {
            it?.get(roomNo)?.roomInfo?.let {
                coins.text = ZeroSuffixTrimmer.trimZeroSuffix(it.diamondNum.toString())
            }
        }

        giftViewModel.giftsStatus.observe(this) {
            giftLoading.isVisible = it.isLoading
        }

        giftViewModel.gifts.observe(this) {
            // Takes the first gift flagged isChecked in the new list, or null if none is flagged.
            selectedGift = it.firstOrNull(GiftListBean::isChecked)
            giftPagerAdapter.setGifts(it)
            giftIndicator.set(giftPagerAdapter.count)
            giftIndicator.selectPage(giftViewPager.currentItem)
        }

        giftViewModel.backpackStatus.observe(this) {
            backpackLoading.isVisible = it.isLoading
        }

        giftViewModel.backpack.observe(this) {
            selectedBackpackGift = it.firstOrNull(GiftListBean::isChecked)
            backpackPagerAdapter.setGifts(it)
            // The empty-backpack view is only touched while the backpack tab is shown; switchTab
            // sets it on every tab change.
            if (tabBackpack.isSelected) backpackEmpty.isVisible = backpackPagerAdapter.isEmpty()
            backpackIndicator.set(backpackPagerAdapter.count)
            backpackIndicator.selectPage(backpackViewPager.currentItem)
        }

        // The loads start after the observers are registered. The balance callback writes into the
        // room view model, which feeds the roomInfo observer and so the coins text.
        giftViewModel.requestGiftList()
        giftViewModel.loadBackpack()
        giftViewModel.loadMemberBalance(this) { diamondNum ->
            roomViewModel.updateDiamondNum(roomNo, diamondNum)
        }

        // Sets the all button's look from any member preselected by newInstance.
        updateAllButton()
    }

    /**
     * 设置页面
     */
    private fun initialViews() {
        all.setThrottleClickListener {
            // Flips every member to the opposite of allSelected: if all are selected, all are
            // cleared; otherwise all are selected.
            liveSeatUserInfo.forEach { it.selected = !allSelected }
            updateAllButton()
        }

        tabGift.setThrottleClickListener { switchTab(0) }
        // The backpack tab is type 3 in switchTab.
        tabBackpack.setThrottleClickListener { switchTab(3) }

        layCoins.forEach {
            it.setOnClickListener {
                QuickPaymentDialogFragment.newInstance(roomNo).show(childFragmentManager)
            }
        }

        sendCount.setThrottleClickListener {
            showCountSelectDialog()
        }

        menuSend.setThrottleClickListener {
            sendGift()
        }

        with(giftViewPager) {
            adapter = giftPagerAdapter
            giftPagerAdapter.setOnItemClickListener(giftItemClickListener)
        }
        giftIndicator.setViewPager(giftViewPager)
        with(backpackViewPager) {
            adapter = backpackPagerAdapter
            backpackPagerAdapter.setOnItemClickListener(backpackItemClickListener)
        }
        backpackIndicator.setViewPager(backpackViewPager)

        with(multiAudioMembers) {
            adapter = memberAdapter
            itemAnimator = null
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
        // Only the item-click action is handled, and non-member payloads are ignored.
        memberAdapter.setOnMemberClickListener { action, data ->
            if (action == "adapter_item_clicked") {
                val item = data as? LiveSeatUserInfo ?: return@setOnMemberClickListener
                item.selected = !item.selected
                updateAllButton()
            }
        }
    }

    // isChecked is read after selectGift runs, so selectedGift follows the adapter's checked state
    // and becomes null when the gift ends up unchecked. updateSendPanel first resets the count to
    // 1.
    private val giftItemClickListener: (GiftListBean) -> Unit = {
        updateSendPanel(it)
        giftPagerAdapter.selectGift(it)
        selectedGift = if (it.isChecked) it else null
    }

    // Also records the backpack gift, so updateSendCount can cap the count by its stock.
    private val backpackItemClickListener: (GiftListBean) -> Unit = {
        updateSendPanel(it)
        backpackPagerAdapter.selectGift(it)
        selectedGift = if (it.isChecked) it else null
        selectedBackpackGift = selectedGift
    }

    /**
     * 切换礼物或背包页面
     */
    private fun switchTab(type: Int) {
        // Type 0 shows the gift views and type 3 the backpack views. Any other value changes
        // nothing.
        when (type) {
            0 -> {
                layGift.forEach { it.visibility = View.VISIBLE }
                layBackpack.forEach { it.visibility = View.INVISIBLE }
                backpackEmpty.isVisible = false

                tabGift.isSelected = true
                tabBackpack.isSelected = false

                // After a tab switch, sendGift uses the gift checked on the newly shown tab.
                selectedGift = giftPagerAdapter.getCheckedGift()
            }
            3 -> {
                layGift.forEach { it.visibility = View.GONE }
                layBackpack.forEach { it.visibility = View.VISIBLE }
                backpackEmpty.isVisible = backpackPagerAdapter.isEmpty()

                tabGift.isSelected = false
                tabBackpack.isSelected = true

                selectedGift = backpackPagerAdapter.getCheckedGift()
            }
        }

    }

    /**
     * 显示充值框
     */
    private fun showRechargeDialog() {
        analyticsReport("RechargePopup")
        // The recharge source is set before the payment dialog is shown.
        AnalyticsConstants.rechargeSource = "FROM_GIFT_NORMAL"
        QuickPaymentDialogFragment.newInstance(roomNo).show(childFragmentManager)
    }

    /**
     * 赠送礼物
     */
    private fun sendGift() {
        val gift = selectedGift ?: return
        // Falls back to 1 when the text is empty. updateSendPanel and updateSendCount only ever
        // write digits here.
        val count = if (sendCount.text.isNotEmpty()) sendCount.text.toString().toInt() else 1
        val userIds = memberAdapter.getSelectedIds()
        if (userIds.isEmpty()) {
            showToast(R.string.please_select_the_user_before_sending_gifts)
            return
        }
        when {
            // The branch follows the selected tab. If neither tab is selected, nothing is sent.
            tabGift.isSelected -> {
                // On success, the callback pushes the new diamond and gold totals into the room
                // view model.
                if (hasEnoughCoins(count, userIds.size)) {
                    giftViewModel.sendMultiAudioGift(
                        this,
                        count,
                        gift,
                        userIds,
                        roomNo
                    ) { diamondNum, goldNum ->
                        roomViewModel.updateDiamondAndGold(roomNo, diamondNum, goldNum)
                    }
                }
            }
            tabBackpack.isSelected -> {
                if (hasEnoughGifts(gift, count, userIds.size)) {
                    // The backpack path uses the silent variant and passes no balance callback.
                    giftViewModel.sendMultiAudioGiftSilently(count, gift, userIds, roomNo)
                }
            }
        }
    }

    /**
     * 更新对用户ID的选择
     */
    private fun updateAllButton() {
        // all() is true for an empty list, so with no members allSelected becomes true.
        allSelected = memberAdapter.members.all { it.selected }
        if (allSelected) {
            all.setBackgroundResource(R.drawable.selector_live_audio_backpack_send)
            all.setTextColor(getResColor(R.color.white))
        } else {
            all.setBackgroundResource(R.drawable.shape_rounded_20_stroke_32cefe)
            all.setTextColor("#32CEFE".parseColor())
        }
        // A full refresh is needed because the selection flags are changed in place on the shared
        // objects.
        memberAdapter.notifyDataSetChanged()
    }

    /**
     * 尝试选择赠送礼物的数量
     */
    private fun updateSendCount(count: Int) {
        when {
            // The gift tab accepts any count. The backpack tab caps it at the selected item's
            // stock, or 1 if none is selected; for example, picking 99 with 12 in stock shows 12.
            tabGift?.isSelected == true -> sendCount?.text = count.toString()
            tabBackpack?.isSelected == true -> {
                val maxCount = selectedBackpackGift?.count ?: 1
                sendCount?.text = minOf(count, maxCount).toString()
            }
        }
    }

    /**
     * 显示赠送选项
     */
    private fun showCountSelectDialog() {
        // The context is null once the fragment is detached, and then no popup is shown.
        val context = context ?: return
        GiftCountPopup.Builder(context)
            .setOnCountSelected(::updateSendCount)
            .build()
            .showAt(sendCount)
    }

    /**
     * 判断是否有足够的钻石
     */
    private fun hasEnoughCoins(num: Int, size: Int): Boolean {
        // The total is count × recipients × price; for example, 10 × 3 × 50 = 1500, compared with
        // the coins text. Unparsable text counts as 0.0, and a missing price counts as 0.
        val totalAmount = num * size * (selectedGift?.giftPrice ?: 0)
        val coinCount = coins.text.toString().toDoubleOrNull() ?: 0.0
        if (totalAmount > coinCount) {
            showRechargeDialog()
            return false
        }
        return true
    }


    /**
     * 背包礼物总是否足够
     */
    private fun hasEnoughGifts(gift: GiftListBean, num: Int, size: Int): Boolean {
        // Stock must cover count × recipients; for example, 5 × 3 = 15 against a stock of 12 fails
        // with a toast.
        if (gift.count < num * size) {
            showToast(R.string.the_number_of_gifts_in_the_backpack_is_insufficient)
            return false
        }
        return true
    }

    /**
     * 跟新窗口
     */
    private fun updateSendPanel(gift: GiftListBean) {
        // sendType 1 enables the count picker, and any other value disables it. Both paths reset
        // the count to 1.
        if (gift.sendType == 1) {
            with(sendCount) {
                isClickable = true
                isSelected = true
                text = "1"
            }
            sendCount.setTextColor(0xFFFFFFFF.toInt())
            sendArrow.setImageResource(R.mipmap.gift_number_arrow_up)
        } else {
            with(sendCount) {
                isClickable = false
                isSelected = false
                text = "1"
            }
            sendCount.setTextColor("#80ffffff".parseColor())
            sendArrow.setImageResource(R.mipmap.gift_number_arrow_up_unclick)
        }
    }

}
