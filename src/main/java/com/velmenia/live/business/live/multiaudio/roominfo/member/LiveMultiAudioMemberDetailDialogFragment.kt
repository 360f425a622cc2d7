/*
 * Shows one room member's profile in a dialog and offers follow, @ and received-gift actions. Room
 * number and member id come from the arguments, and the activity-scoped LiveMemberDetailViewModel
 * is asked to fetch that member. Its memberDetail map is observed, and only the entry under
 * memberKey(roomNo, memberId) is rendered by showMember. showMember also caches the bean in
 * memberDetail. The click handlers set up in initViews act on that cached bean, so until data
 * arrives the follow button and the gift-section clicks do nothing.
 */
package com.velmenia.live.business.live.multiaudio.roominfo.member

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.live.AtEvent
import app.live.BirthdayFormatter
import app.live.ImageUtils
import app.live.NumberFormatter
import app.live.VipBadgeHelper
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.business.live.video.roominfo.member.LiveMemberDetailViewModel
import com.velmenia.live.business.live.video.roominfo.member.LiveMemberReceivedDialogFragment
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getScaledDrawable
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.widgets.LoadingView
import com.velmenia.live.data.been.MemberDetailBean
import com.velmenia.live.ui.PureBaseDialogFragment

/**
 * 语音房间成员信息弹窗
 */
class LiveMultiAudioMemberDetailDialogFragment : PureBaseDialogFragment() {

    companion object {
        private const val EXTRA_ROOM_NO = "extra_room_no"
        private const val EXTRA_MEMBER_ID = "extra_member_id"

        /**
         * Packs both ids into the arguments Bundle; the lazy roomNo and memberId properties read
         * them back on first use.
         */
        fun newInstance(roomNo: Int, memberId: Int) = LiveMultiAudioMemberDetailDialogFragment()
                .apply {
                    arguments = Bundle().apply {
                        putInt(EXTRA_ROOM_NO, roomNo)
                        putInt(EXTRA_MEMBER_ID, memberId)
                    }
                }
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so the throw fires only when the arguments Bundle
     * itself is null.
     */
    private val roomNo: Int by lazy { arguments?.getInt(EXTRA_ROOM_NO) ?: throw NullPointerException() }
    private val memberId: Int by lazy { arguments?.getInt(EXTRA_MEMBER_ID) ?: throw NullPointerException() }

    /**
     * Scoped to the activity, so the view model and its memberDetail map are shared by every
     * fragment that asks the same activity for it.
     */
    private val viewModel by lazy { ViewModelProvider(requireActivity()).get(LiveMemberDetailViewModel::class.java) }

    /**
     * Lazy and built on requireView, so the first access must come after the view exists;
     * initViews, called from onViewCreated, is the first user.
     */
    private val menuViews by lazy {
        arrayOf(
                requireView().findViewById<View>(R.id.underline),
                requireView().findViewById<View>(R.id.menuFollow),
                requireView().findViewById<View>(R.id.menuAt),
                requireView().findViewById<View>(R.id.menuDivider),
                requireView().findViewById<TextView>(R.id.menuFollowText),
                requireView().findViewById<TextView>(R.id.menuAtText)
        )
    }

    /**
     * Null until showMember runs; the click handlers check it before acting.
     */
    private var memberDetail: MemberDetailBean? = null
    /**
     * Set by showMember from the birthday: true when no usable birthday exists, which picks the
     * small gender icon set over the full background set.
     */
    private var briefIconMode = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_multi_audio_member_detail_dialog, container, false)
    }

    /**
     * Removes the listeners that initViews installed, while the fragment still holds its view,
     * before the base class tears it down.
     */
    override fun onDestroyView() {
        requireView().findViewById<View>(R.id.menuFollow).setOnClickListener(null)
        requireView().findViewById<View>(R.id.menuAt).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.receiveGift).setOnClickListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // Registered before the fetch starts, so the fetched result is seen; an entry already in
        // the map for this key is shown as soon as the observer becomes active.
        viewModel.memberDetail.observe(this) { memberDetailMap ->
            memberDetailMap?.run {
                get(viewModel.memberKey(roomNo, memberId))?.run {
                    showMember(this)
                }
            }
        }
        viewModel.fetchMemberDetail(roomNo, memberId)
    }

    private fun initViews() {
        requireView().findViewById<View>(R.id.menuFollow).setThrottleClickListener {
            memberDetail?.let {
                // A value of 1 means already followed, so the tap unfollows; any other value
                // follows. The button label changes only when showMember runs again with new data.
                if (it.isFollowMember == 1) {
                    viewModel.unfollowMember(roomNo, memberId)
                } else {
                    viewModel.followMember(roomNo, memberId)
                }
            }
        }

        requireView().findViewById<View>(R.id.menuAt).setThrottleClickListener {
            // Dismisses first, then posts the mention text built from the cached nickname, e.g.
            // nickName "Ann" gives "@Ann".
            dismissAllowingStateLoss()
            memberDetail?.run { postEvent(AtEvent("@${nickName}")) }
        }

        // When the member is the current user, the underline, both menu buttons, the divider and
        // both labels are hidden, so a user cannot follow or mention themselves.
        menuViews.forEach {
            it.visibility = if (memberId == getUser().id) View.GONE else View.VISIBLE
        }

        requireView().findViewById<ConstraintLayout>(R.id.receiveGift).setThrottleClickListener {
            activity?.run {
                // A null fragment manager leaves the run block before dismissing, so the dialog
                // stays open.
                val manager = supportFragmentManager ?: return@run
                dismissAllowingStateLoss()
                // The new dialog receives the whole cached bean, not just the ids.
                memberDetail?.run { LiveMemberReceivedDialogFragment.newInstance(this).show(manager) }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showMember(memberDetail: MemberDetailBean) {
        // Cached so the follow, @ and gift click handlers can use the latest data.
        this.memberDetail = memberDetail

        // Both placeholders are hidden once any detail for this member has arrived.
        requireView().findViewById<LoadingView>(R.id.loading).visibility = View.GONE
        requireView().findViewById<View>(R.id.empty).visibility = View.GONE
        requireView().findViewById<RoundedImageView>(R.id.avatar).loadImage(ImageUtils.buildImageUrl(memberDetail.profilePicture, dp2px(76)))
        requireView().findViewById<ImageView>(R.id.avatarDecor).loadImage(memberDetail.headframeUrl)
        // The VIP helper chooses the name colour, with 0xFF333333 passed in as the default colour.
        requireView().findViewById<TextView>(R.id.nickname).setTextColor(VipBadgeHelper.getVipColor(memberDetail.vipLevel, true, 0xFF333333.toInt()))
        requireView().findViewById<TextView>(R.id.nickname).text = memberDetail.nickName
        VipBadgeHelper.setNameplate(memberDetail.vipLevel, requireView().findViewById(R.id.brandValue))
        requireView().findViewById<TextView>(R.id.level).setBackgroundResource(VipBadgeHelper.getLevelBackgroundRes(memberDetail.memberLevel))
        requireView().findViewById<TextView>(R.id.level).text = memberDetail.memberLevel.toString()
        // A null, empty, non-numeric or non-positive birthday parses to 0 or below, e.g. "abc"
        // gives 0. The badge text is then cleared and brief mode is set.
        if (parseLongOrZero(memberDetail.birthday) <= 0L) {
            requireView().findViewById<TextView>(R.id.gender).text = ""
            briefIconMode = true
        } else {
            requireView().findViewById<TextView>(R.id.gender).text = "" + BirthdayFormatter.format(parseLongOrZero(memberDetail.birthday))
            briefIconMode = false
        }
        // A gender of 2 picks the girl icon and 1 picks the boy icon; any other value picks the
        // secret icon. Each comes in a brief or a full variant, chosen by briefIconMode.
        requireView().findViewById<TextView>(R.id.gender).setBackgroundResource(when {
            memberDetail.gender == 2 -> if (briefIconMode) R.mipmap.popup_biref_icon_girl else R.mipmap.new_woman_bg
            memberDetail.gender == 1 -> if (briefIconMode) R.mipmap.popup_biref_icon_boy else R.mipmap.new_man_bg
            else -> if (briefIconMode) R.mipmap.popup_biref_icon_secret else R.mipmap.new_secrete_bg
        })

        // A financeLevel of 5, for example, shows "Lv.5".
        requireView().findViewById<TextView>(R.id.finance_level).text = "Lv." + memberDetail.financeLevel.toString()

        // A null country falls back to the localized unknown string.
        requireView().findViewById<TextView>(R.id.userLocation).text = memberDetail.country ?: getString(R.string.unkown)
        // Fills the id_ format string with memberDetail.roomNo, not with memberId.
        requireView().findViewById<TextView>(R.id.userMemberId).text = String.format(getString(R.string.id_), memberDetail.roomNo.toString())
        // An empty description becomes null, which leaves the sign view blank.
        requireView().findViewById<TextView>(R.id.sign).text = memberDetail.memberDescribe?.takeIf { it.isNotEmpty() }
        requireView().findViewById<TextView>(R.id.fans).text = NumberFormatter.formatCount(memberDetail.fanNum)
        requireView().findViewById<TextView>(R.id.following).text = NumberFormatter.formatCount(memberDetail.followNum)
        requireView().findViewById<TextView>(R.id.beans).text = NumberFormatter.formatCount(memberDetail.goldBeanNum)
        requireView().findViewById<TextView>(R.id.diamond).text = NumberFormatter.formatCount(memberDetail.diamondNum.toInt())

        // Followed members get the unfollow label in grey with the unfollow icon. Everyone else
        // gets the follow label in orange with the follow icon.
        if (memberDetail.isFollowMember == 1) {
            requireView().findViewById<TextView>(R.id.menuFollowText).setText(R.string.unfollow)
            requireView().findViewById<TextView>(R.id.menuFollowText).setTextColor(ImageUtils.parseColorCached("#C1C1C1"))
            requireView().findViewById<TextView>(R.id.menuFollowText).setCompoundDrawables(
                    getScaledDrawable(R.mipmap.live_menu_unfollow), null, null, null)
        } else {
            requireView().findViewById<TextView>(R.id.menuFollowText).setText(R.string.follow)
            requireView().findViewById<TextView>(R.id.menuFollowText).setTextColor(ImageUtils.parseColorCached("#FF8A00"))
            requireView().findViewById<TextView>(R.id.menuFollowText).setCompoundDrawables(
                    getScaledDrawable(R.mipmap.live_menu_follow), null, null, null)
        }
        requireView().findViewById<TextView>(R.id.menuAtText).text = "@${memberDetail.nickName}"

        // When giftsReceivedDto is null, the gift section keeps whatever visibility it already
        // had.
        if (memberDetail
                        .giftsReceivedDto != null) {
            // A total of zero received gifts hides the whole section.
            if (memberDetail
                            .giftsReceivedDto!!.receiveGiftAmount == 0) {
                requireView().findViewById<ConstraintLayout>(R.id.receiveGift).visibility = View.GONE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.receiveGift).visibility = View.VISIBLE
                // With a null or empty list the section stays visible but the count and slots are
                // not filled.
                if (memberDetail
                                .giftsReceivedDto!!.giftsReceivedList?.isEmpty() == false) {
                    // The label is the formatted total followed by the received_gift_num string.
                    requireView().findViewById<TextView>(R.id.receivedGiftNum).text = "" + NumberFormatter.formatCount(
                            memberDetail
                                    .giftsReceivedDto!!.receiveGiftAmount) + getString(R.string.received_gift_num)
                    // The list size decides the slot layout. One item shows slot one; two items
                    // show slots one and two. Any larger size shows all three slots filled from
                    // the first three entries, and further entries are ignored.
                    if (memberDetail
                                    .giftsReceivedDto!!.giftsReceivedList!!.size == 1) {
                        requireView().findViewById<ConstraintLayout>(R.id.oneReceivedGiftCon).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.twoReceivedGiftCon).visibility = View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.threeReceivedGiftCon).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.oneReceivedGiftIcon).loadImage(
                                memberDetail
                                        .giftsReceivedDto!!.giftsReceivedList!![0].giftImgUrl)
                        requireView().findViewById<TextView>(R.id.oneReceivedGiftNum).text = "x${NumberFormatter.formatCount(memberDetail
                                .giftsReceivedDto!!.giftsReceivedList!![0].amount)}"
                    } else if (memberDetail
                                    .giftsReceivedDto!!.giftsReceivedList!!.size == 2) {
                        // The third slot is hidden explicitly so it does not keep content from an
                        // earlier, longer list.
                        requireView().findViewById<ConstraintLayout>(R.id.oneReceivedGiftCon).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.twoReceivedGiftCon).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.threeReceivedGiftCon).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.oneReceivedGiftIcon).loadImage(
                                memberDetail
                                        .giftsReceivedDto!!.giftsReceivedList!![0].giftImgUrl)
                        requireView().findViewById<TextView>(R.id.oneReceivedGiftNum).text = "x${NumberFormatter.formatCount(memberDetail
                                .giftsReceivedDto!!.giftsReceivedList!![0].amount)}"

                        requireView().findViewById<ImageView>(R.id.twoReceivedGiftIcon).loadImage(
                                memberDetail
                                        .giftsReceivedDto!!.giftsReceivedList!![1].giftImgUrl)
                        requireView().findViewById<TextView>(R.id.twoReceivedGiftNum).text = "x${NumberFormatter.formatCount(memberDetail
                                .giftsReceivedDto!!.giftsReceivedList!![1].amount)}"
                    } else {
                        // Reached for three or more items, because an empty list never gets past
                        // the check above; indexes 0 to 2 are therefore present.
                        requireView().findViewById<ConstraintLayout>(R.id.oneReceivedGiftCon).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.twoReceivedGiftCon).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.threeReceivedGiftCon).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.oneReceivedGiftIcon).loadImage(
                                memberDetail
                                        .giftsReceivedDto!!.giftsReceivedList!![0].giftImgUrl)
                        requireView().findViewById<TextView>(R.id.oneReceivedGiftNum).text = "x${NumberFormatter.formatCount(memberDetail
                                .giftsReceivedDto!!.giftsReceivedList!![0].amount)}"

                        requireView().findViewById<ImageView>(R.id.twoReceivedGiftIcon).loadImage(
                                memberDetail
                                        .giftsReceivedDto!!.giftsReceivedList!![1].giftImgUrl)
                        requireView().findViewById<TextView>(R.id.twoReceivedGiftNum).text = "x${NumberFormatter.formatCount(memberDetail
                                .giftsReceivedDto!!.giftsReceivedList!![1].amount)}"

                        requireView().findViewById<ImageView>(R.id.threeReceivedGiftIcon).loadImage(
                                memberDetail
                                        .giftsReceivedDto!!.giftsReceivedList!![2].giftImgUrl)
                        requireView().findViewById<TextView>(R.id.threeReceivedGiftNum).text = "x${NumberFormatter.formatCount(memberDetail
                                .giftsReceivedDto!!.giftsReceivedList!![2].amount)}"
                    }
                }
            }
        }
    }

    /**
     * Turns the birthday string into a Long. Null or empty input returns 0 without parsing. Text
     * that toLong cannot parse throws NumberFormatException, which is caught and printed, and 0 is
     * returned, so callers treat it the same as no birthday.
     */
    private fun parseLongOrZero(birthday: String?): Long {
        if (!TextUtils.isEmpty(birthday)) {
            try {
                return birthday!!.toLong()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return 0
    }
}
