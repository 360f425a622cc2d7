/*
 * Shows a dialog for sending gifts in a live room, with three tabs: regular gifts, fans-club gifts
 * and backpack gifts. Each tab is a ViewPager with a page indicator. The pagers are filled from
 * LiveData on the activity-scoped LiveGiftViewModel, and room details and the diamond balance come
 * from LiveRoomViewModel. Tab state is kept only in the isSelected flags of the three tab views.
 * The chosen gift per tab is kept in three fields, and the count is kept as the text of the
 * sendCount view; sendGift reads all of these together. onViewCreated wires the views, selects a
 * tab, attaches observers and only then starts loading, while EventBus registration follows
 * onResume and onPause.
 */
package com.velmenia.live.business.live.video.backpack

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.velmenia.live.R
import com.velmenia.live.business.live.multiaudio.backpack.IndicatorView
import com.velmenia.live.business.live.multiaudio.backpack.LiveGiftViewModel
import com.velmenia.live.business.live.multiaudio.backpack.LiveMultiAudioBackpackPagerAdapter
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.parseColor
import com.velmenia.live.core.utils.showToast
import com.velmenia.live.data.been.GiftListBean
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.ui.PureBaseDialogFragment
import app.live.AnalyticsConstants
import app.live.AnimatorManager
import app.live.DiamondsRefreshEvent
import app.live.FansClubDialogs
import app.live.GiftCountPopup
import app.live.LoadStatusUtils
import app.live.ZeroSuffixTrimmer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveBackpackDialogFragment : PureBaseDialogFragment() {

    companion object {

        /**
         * The tab index and room number are stored as arguments and read lazily by defaultTab and
         * roomNo. selectTab understands tab values 0, 1 and 2; any other value leaves no tab
         * selected.
         */
        fun newInstance(roomNo: Int, tab: Int = 0) = LiveBackpackDialogFragment().apply {
            arguments = bundleOf(
                "tab" to tab,
                "extra_room_no" to roomNo
            )
        }
    }

    /**
     * Both view models are scoped to the host activity, so their state is shared with other
     * fragments of that activity. They must not be touched before the fragment is attached.
     */
    private val roomViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java)
    }
    private val giftViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveGiftViewModel::class.java)
    }

    /**
     * The `!!` throws if the fragment was created without arguments. A missing key yields 0,
     * because getInt defaults to 0.
     */
    private val roomNo by lazy {
        arguments?.getInt("extra_room_no")!!
    }


    private val defaultTab by lazy {
        arguments?.getInt("tab", 0)!!
    }

    /**
     * Set by the roomInfo observer and null until it first emits for roomNo. While it is null,
     * every send path stops at the roomOwnerId or roomId check.
     */
    private var liveItem: LiveListPageBean.LiveItemPageBean? = null

    /**
     * Each adapter's backpackType matches the tab index that selectTab uses for it: 0 for gifts, 1
     * for fans gifts and 2 for backpack.
     */
    private val giftPagerAdapter by lazy { LiveMultiAudioBackpackPagerAdapter(backpackType = 0) }
    private val fansGiftPagerAdapter by lazy { LiveMultiAudioBackpackPagerAdapter(backpackType = 1) }
    private val backpackPagerAdapter by lazy { LiveMultiAudioBackpackPagerAdapter(backpackType = 2) }

    /**
     * One selection per tab. Each is refreshed from the checked item when its LiveData emits, when
     * its tab is selected, and after an item click. sendGift reads only the field for the tab that
     * is currently selected.
     */
    private var selectedGift: GiftListBean? = null
    private var selectedBackpackGift: GiftListBean? = null
    private var selectedFansGift: GiftListBean? = null

    /**
     * The view groups are looked up once on first access and kept afterwards. requireView throws
     * if they are first used before onCreateView has returned a view.
     */
    private val layGift by lazy {
        arrayOf(
            requireView().findViewById<ViewPager>(R.id.giftViewPager),
            requireView().findViewById<IndicatorView>(R.id.giftIndicator)
        )
    }

    private val layFansGift by lazy {
        arrayOf(
            requireView().findViewById<ViewPager>(R.id.fansGiftViewPager),
            requireView().findViewById<IndicatorView>(R.id.fansGiftIndicator)
        )
    }

    private val layBackpack by lazy {
        arrayOf(
            requireView().findViewById<ViewPager>(R.id.backpackViewPager),
            requireView().findViewById<IndicatorView>(R.id.backpackIndicator)
        )
    }

    /**
     * A tap on any of these three views opens the quick-payment dialog; onDestroyView clears their
     * listeners again.
     */
    private val layCoins by lazy {
        arrayOf(
            requireView().findViewById<ImageView>(R.id.coinsImage),
            requireView().findViewById<TextView>(R.id.coins),
            requireView().findViewById<ImageView>(R.id.coinsArrow)
        )
    }

    private val laySend by lazy {
        arrayOf(
            requireView().findViewById<View>(R.id.sendBorder),
            requireView().findViewById<TextView>(R.id.menuSend),
            requireView().findViewById<TextView>(R.id.sendCount),
            requireView().findViewById<ImageView>(R.id.sendArrow)
        )
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live_backpack, container, false)
    }

    /**
     * Everything here runs before super.onDestroyView, so requireView still returns the view. The
     * shared view model's backpack selection is cleared, and adapter and click listeners are
     * detached so they no longer refer to this fragment.
     */
    override fun onDestroyView() {
        giftViewModel.clearBackpackGiftSelected()
        giftPagerAdapter.releaseListeners()
        backpackPagerAdapter.releaseListeners()

        requireView().findViewById<ConstraintLayout>(R.id.tabGift).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.tabFans).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.tabBackpack).setOnClickListener(null)
        layCoins.forEach { it.setOnClickListener(null) }
        requireView().findViewById<TextView>(R.id.menuSend).setOnClickListener(null)
        requireView().findViewById<TextView>(R.id.coins).setOnClickListener(null)
        requireView().findViewById<TextView>(R.id.sendCount).setOnClickListener(null)
        AnimatorManager.cancelAll()
        super.onDestroyView()
    }

    /**
     * The subscription is sticky, so an event posted while this fragment was not registered is
     * delivered when onResume registers it. Removing the sticky event stops it from being
     * delivered again on the next resume. The reloaded balance goes into roomViewModel, and the
     * roomInfo observer then rewrites the coins text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onDiamondsRefreshEvent(data: DiamondsRefreshEvent) {
        EventBus.getDefault().removeStickyEvent(data)
        giftViewModel.loadMemberBalance(owner = this) { balance ->
            roomViewModel.updateSelfDiamond(roomNo, balance)
        }
    }

    override fun onPause() {
        super.onPause()
        // EventBus registration is tied to the resumed state; events posted while paused arrive
        // later only if they were posted as sticky.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // selectTab sets the isSelected flags that the backpack observer, sendGift and
        // updateSendCount read. It therefore runs before any observer is attached.
        initialViews()
        selectTab(defaultTab)

        // sendGift parses this text as the number to send, so it starts at one.
        requireView().findViewById<TextView>(R.id.sendCount).text = "1"

        // roomInfo is looked up by roomNo. The coins text written here is also the balance that
        // checkCoinsEnough later parses back into a number.
        roomViewModel.roomInfo.observe(this) {
            it?.get(roomNo)?.let {
                liveItem = it.liveItem
                requireView().findViewById<TextView>(R.id.coins).text = ZeroSuffixTrimmer.trimZeroSuffix("${it.liveItem.diamondNum}")
            }
        }

        // The spinner follows the load status of the regular gift list.
        giftViewModel.giftsStatus.observe(this) {
            val loading: View = requireView().findViewById<ProgressBar>(R.id.giftLoading)
            loading.isVisible = LoadStatusUtils.isLoading(it)
        }

        // After the data is replaced, the indicator gets the new page count and is re-pointed at
        // the pager's current page so both stay in sync.
        giftViewModel.gifts.observe(this) {
            selectedGift = it.firstOrNull { it.isChecked }

            giftPagerAdapter.setGifts(it)
            requireView().findViewById<IndicatorView>(R.id.giftIndicator)
                .set(giftPagerAdapter.count)
            requireView().findViewById<IndicatorView>(R.id.giftIndicator)
                .selectPage(requireView().findViewById<ViewPager>(R.id.giftViewPager).currentItem)
        }

        giftViewModel.fansStatus.observe(this) {
            val loading: View = requireView().findViewById<ProgressBar>(R.id.fansGiftLoading)
            loading.isVisible = LoadStatusUtils.isLoading(it)
        }

        giftViewModel.fansGifts.observe(this) {
            selectedFansGift = it.firstOrNull { it.isChecked }

            fansGiftPagerAdapter.setGifts(it)
            requireView().findViewById<IndicatorView>(R.id.fansGiftIndicator)
                .set(fansGiftPagerAdapter.count)
            requireView().findViewById<IndicatorView>(R.id.fansGiftIndicator)
                .selectPage(requireView().findViewById<ViewPager>(R.id.fansGiftViewPager).currentItem)
        }

        giftViewModel.backpackStatus.observe(this) {
            val loading: View = requireView().findViewById<ProgressBar>(R.id.backpackLoading)
            loading.isVisible = LoadStatusUtils.isLoading(it)
        }

        // The empty label is updated only while the backpack tab is shown; otherwise selectTab(2)
        // computes it when the user switches to that tab.
        giftViewModel.backpack.observe(this) {
            selectedBackpackGift = it.firstOrNull { it.isChecked }

            backpackPagerAdapter.setGifts(it)
            if (requireView().findViewById<ConstraintLayout>(R.id.tabBackpack).isSelected) {
                requireView().findViewById<TextView>(R.id.backpackEmpty).visibility = if (backpackPagerAdapter.isEmpty()) View.VISIBLE else View.GONE
            }
            requireView().findViewById<IndicatorView>(R.id.backpackIndicator)
                .set(backpackPagerAdapter.count)
            requireView().findViewById<IndicatorView>(R.id.backpackIndicator)
                .selectPage(requireView().findViewById<ViewPager>(R.id.backpackViewPager).currentItem)
        }

        // All three lists and the balance are requested only after every observer above is
        // attached.
        giftViewModel.requestGiftList()
        giftViewModel.requestFansGiftList()
        giftViewModel.loadBackpack()
        // The loaded balance goes into roomViewModel, and the roomInfo observer turns it into the
        // coins text.
        giftViewModel.loadMemberBalance(owner = this) { balance ->
            roomViewModel.updateSelfDiamond(roomNo, balance)
        }
    }

    private fun initialViews() {
        // Tab clicks pass the same indices that selectTab's branches handle.
        requireView().findViewById<ConstraintLayout>(R.id.tabGift).setThrottleClickListener {
            selectTab(0)
        }

        requireView().findViewById<ConstraintLayout>(R.id.tabFans).setThrottleClickListener {
            selectTab(1)
        }

        requireView().findViewById<ConstraintLayout>(R.id.tabBackpack).setThrottleClickListener {
            selectTab(2)
        }

        layCoins.forEach {
            it.setThrottleClickListener {
                QuickPaymentDialogFragment.newInstance(roomNo).show(childFragmentManager)
            }
        }

        requireView().findViewById<TextView>(R.id.sendCount).setThrottleClickListener {
            showCountSelectDialog()
        }

        requireView().findViewById<TextView>(R.id.menuSend).setThrottleClickListener {
            sendGift()
        }


        // Each pager gets its adapter, its item-click listener and its indicator, in that order
        // for every tab.
        requireView().findViewById<ViewPager>(R.id.giftViewPager).adapter = giftPagerAdapter
        giftPagerAdapter.setOnItemClickListener(giftItemClickListener)
        requireView().findViewById<IndicatorView>(R.id.giftIndicator)
            .setViewPager(requireView().findViewById(R.id.giftViewPager))

        requireView().findViewById<ViewPager>(R.id.fansGiftViewPager).adapter = fansGiftPagerAdapter
        fansGiftPagerAdapter.setOnItemClickListener(fansGiftItemClickListener)
        requireView().findViewById<IndicatorView>(R.id.fansGiftIndicator)
            .setViewPager(requireView().findViewById(R.id.fansGiftViewPager))

        requireView().findViewById<ViewPager>(R.id.backpackViewPager).adapter =
            backpackPagerAdapter
        backpackPagerAdapter.setOnItemClickListener(backpackItemClickListener)
        requireView().findViewById<IndicatorView>(R.id.backpackIndicator)
            .setViewPager(requireView().findViewById(R.id.backpackViewPager))
    }

    /**
     * updateSendCount resets the count to one and enables or disables the count picker. The
     * selection is read from it.isChecked after selectGift has run, so the field becomes null when
     * the clicked item ends up unchecked.
     */
    private val giftItemClickListener: (GiftListBean) -> Unit = {
        updateSendCountForGift(it)
        giftPagerAdapter.selectGift(it)
        selectedGift = if (!it.isChecked) null else it
    }

    private val fansGiftItemClickListener: (GiftListBean) -> Unit = {
        updateSendCountForGift(it)
        fansGiftPagerAdapter.selectGift(it)
        selectedFansGift = if (!it.isChecked) null else it
    }

    private val backpackItemClickListener: (GiftListBean) -> Unit = {
        updateSendCountForGift(it)
        backpackPagerAdapter.selectGift(it)
        selectedBackpackGift = if (!it.isChecked) null else it
    }


    /**
     * Returns true only when fansClubDto and its fbUuid are both non-null; otherwise it shows a
     * toast. apply returns the Boolean itself, so callers get the check result.
     */
    private fun checkFansClubJoined() =
        (liveItem?.fansClubDto != null && liveItem?.fansClubDto?.fbUuid != null).apply {
            if (!this) showToast(R.string.fans_first)
        }

    /**
     * The count comes from the sendCount text, which this code sets only to a number or to an
     * empty string; empty means one. For example, "5" sends five gifts, and "" sends one.
     */
    private fun sendGift() {
        val sendNumber = if (requireView().findViewById<TextView>(R.id.sendCount).text.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.sendCount).text.toString().toInt()
        } else {
            1
        }
        // selectTab sets exactly one tab as selected, so at most one branch runs; with no tab
        // selected nothing is sent.
        if (requireView().findViewById<ConstraintLayout>(R.id.tabGift).isSelected) {
            // The recharge source is set before checkCoinsEnough, which may open the quick-payment
            // dialog.
            AnalyticsConstants.rechargeSource = "FROM_GIFT_NORMAL"
            val gift = selectedGift ?: return
            if (!checkCoinsEnough(sendNumber, gift)) return
            val toId = liveItem?.roomOwnerId ?: return
            val parentId = liveItem?.roomId ?: return
            // The callback result's diamondNum replaces the stored balance, which refreshes the
            // coins text through the roomInfo observer.
            giftViewModel.sendGift(this, sendNumber, gift, toId, roomNo, parentId) {
                roomViewModel.updateSelfDiamond(roomNo, it.diamondNum)
            }
        } else if (requireView().findViewById<ConstraintLayout>(R.id.tabFans).isSelected) {
            AnalyticsConstants.rechargeSource = "FROM_GIFT_FANS"
            val gift = selectedFansGift ?: return

            // Sending fans gifts needs a non-empty fcUuid on the room's fans club; without one,
            // the user only sees a toast.
            if (liveItem?.fansClubDto?.fcUuid.isNullOrEmpty()) {
                showToast(resId = R.string.the_host_has_not_yet_opened_a_fan_group_and_cannot)
                return
            }

            val fansClubDto = liveItem?.fansClubDto
            // The room owner always counts as a member; anyone else needs fbStatus equal to 1. The
            // `!!` is reached only after fansClubDto was seen as non-null on the same line.
            val isFansClubMember = getUser().id == liveItem?.roomOwnerId ||
                    (liveItem?.fansClubDto != null && fansClubDto!!.fbStatus == 1)

            if (!isFansClubMember) {
                showToast(resId = R.string.join_the_fan_club_to_sent_exclusive_gifts)
                // The fans-club dialog is shown on the activity's fragment manager rather than
                // childFragmentManager, because this dialog is dismissed right after.
                activity?.let {
                    FansClubDialogs.showFansClubDialog(
                        roomNo,
                        liveItem?.fansClubDto,
                        2,
                        it.supportFragmentManager
                    )
                }
                dismissAllowingStateLoss()
                return
            }

            // The coin check runs before the fbUuid check, so a short balance opens the payment
            // dialog even when checkFansClubJoined would fail.
            if (!checkCoinsEnough(sendNumber, gift)) return
            if (!checkFansClubJoined()) return
            val toId = liveItem?.roomOwnerId ?: return
            val parentId = liveItem?.roomId ?: return
            giftViewModel.sendGift(this, sendNumber, gift, toId, roomNo, parentId) {
                roomViewModel.updateSelfDiamond(roomNo, it.diamondNum)
            }
        } else if (requireView().findViewById<ConstraintLayout>(R.id.tabBackpack).isSelected) {
            // Backpack gifts are limited by the owned count instead of coins and set no recharge
            // source. sendGiftSilently gets no callback, so the balance is not updated here.
            val gift = selectedBackpackGift ?: return
            if (!checkBackpackCount(gift, sendNumber)) return
            val toId = liveItem?.roomOwnerId ?: return
            val parentId = liveItem?.roomId ?: return
            giftViewModel.sendGiftSilently(sendNumber, gift, toId, roomNo, parentId)
        }

    }

    private fun showCountSelectDialog() {
        // Without a context the popup is skipped; the chosen count is then passed through
        // updateSendCount, which may cap it.
        context ?: return
        GiftCountPopup.Builder(context!!).apply {
            setOnCountSelected {
                updateSendCount(it)
            }
        }.build().showAt(requireView().findViewById<TextView>(R.id.sendCount))
    }

    private fun selectTab(tabSelected: Int = 0) {
        // The chosen tab's views become VISIBLE and the others INVISIBLE, so the hidden pagers
        // keep their layout space. Each branch also takes the adapter's currently checked gift as
        // that tab's selection and applies its send rules.
        when (tabSelected) {
            0 -> {
                layGift.forEach { it.visibility = View.VISIBLE }
                layFansGift.forEach { it.visibility = View.INVISIBLE }
                layBackpack.forEach { it.visibility = View.INVISIBLE }
                requireView().findViewById<TextView>(R.id.backpackEmpty).visibility = View.GONE

                requireView().findViewById<ConstraintLayout>(R.id.tabGift).isSelected = true
                requireView().findViewById<ConstraintLayout>(R.id.tabFans).isSelected = false
                requireView().findViewById<ConstraintLayout>(R.id.tabBackpack).isSelected = false

                selectedGift = giftPagerAdapter.getCheckedGift()
                selectedGift?.let { updateSendCountForGift(it) }
            }

            1 -> {
                layGift.forEach { it.visibility = View.INVISIBLE }
                layFansGift.forEach { it.visibility = View.VISIBLE }
                layBackpack.forEach { it.visibility = View.INVISIBLE }
                requireView().findViewById<TextView>(R.id.backpackEmpty).visibility = View.GONE

                requireView().findViewById<ConstraintLayout>(R.id.tabGift).isSelected = false
                requireView().findViewById<ConstraintLayout>(R.id.tabFans).isSelected = true
                requireView().findViewById<ConstraintLayout>(R.id.tabBackpack).isSelected = false

                selectedFansGift = fansGiftPagerAdapter.getCheckedGift()
                selectedFansGift?.let { updateSendCountForGift(it) }
            }

            2 -> {
                layGift.forEach { it.visibility = View.INVISIBLE }
                layFansGift.forEach { it.visibility = View.INVISIBLE }
                layBackpack.forEach { it.visibility = View.VISIBLE }
                // The empty label is shown only on the backpack tab and only when its adapter has
                // no gifts.
                requireView().findViewById<TextView>(R.id.backpackEmpty).visibility = if (backpackPagerAdapter.isEmpty()) View.VISIBLE else View.GONE

                requireView().findViewById<ConstraintLayout>(R.id.tabGift).isSelected = false
                requireView().findViewById<ConstraintLayout>(R.id.tabFans).isSelected = false
                requireView().findViewById<ConstraintLayout>(R.id.tabBackpack).isSelected = true

                selectedBackpackGift = backpackPagerAdapter.getCheckedGift()
                selectedBackpackGift?.let { updateSendCountForGift(it) }
            }
        }
    }

    /**
     * A sendType of 1 enables the count picker; any other value disables it and greys out the
     * count. Either way the count goes back to one, so a count chosen for one gift never carries
     * over to another.
     */
    private fun updateSendCountForGift(bean: GiftListBean) {
        if (bean.sendType == 1) {
            requireView().findViewById<TextView>(R.id.sendCount).apply {
                isClickable = true
                isSelected = true
                text = "1"
            }
            requireView().findViewById<TextView>(R.id.sendCount).setTextColor(Color.WHITE)
            requireView().findViewById<ImageView>(R.id.sendArrow).setImageResource(R.mipmap.gift_number_arrow_up)
        } else {
            requireView().findViewById<TextView>(R.id.sendCount).apply {
                // With isClickable false, the view does not handle taps, so the popup set up in
                // initialViews cannot open for this gift.
                isClickable = false
                isSelected = false
                text = "1"
            }
            requireView().findViewById<TextView>(R.id.sendCount).setTextColor("#80ffffff".parseColor())
            requireView().findViewById<ImageView>(R.id.sendArrow).setImageResource(R.mipmap.gift_number_arrow_up_unclick)
        }
    }

    /**
     * On the backpack tab, the count is capped by how many of the selected gift are owned. For
     * example, choosing 10 with 3 owned shows "3", and with no selected gift the cap is 1. If no
     * tab is selected, the text becomes empty, which sendGift treats as one.
     */
    private fun updateSendCount(count: Int) {
        view?.findViewById<TextView>(R.id.sendCount)?.text = when {
            view?.findViewById<ConstraintLayout>(R.id.tabGift)?.isSelected == true -> {
                "$count"
            }
            view?.findViewById<ConstraintLayout>(R.id.tabFans)?.isSelected == true -> {
                "$count"
            }
            view?.findViewById<ConstraintLayout>(R.id.tabBackpack)?.isSelected == true -> {
                val count1 = selectedBackpackGift?.count ?: 1
                "${minOf(count, count1)}"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * A null price counts as 0, so such a gift always passes. Coins text that cannot be parsed
     * counts as 0.0, so any positive total fails. For example, 5 × 20 = 100 against "80" opens the
     * payment dialog and returns false.
     */
    private fun checkCoinsEnough(number: Int, bean: GiftListBean): Boolean {
        val priceTotal = number * (bean.giftPrice ?: 0)
        val coins = requireView().findViewById<TextView>(R.id.coins).text.toString().toDoubleOrNull() ?: 0.0
        if (priceTotal > coins) {
            QuickPaymentDialogFragment.newInstance(roomNo).show(childFragmentManager)
            return false
        }
        return true
    }

    /**
     * For example, 3 owned with 5 to send shows a toast and returns false, while 5 to send with 5
     * owned passes.
     */
    private fun checkBackpackCount(bean: GiftListBean, number: Int): Boolean {
        if (bean.count < number) {
            showToast(resId = R.string.the_number_of_gifts_in_the_backpack_is_insufficient)
            return false
        }
        return true
    }
}
