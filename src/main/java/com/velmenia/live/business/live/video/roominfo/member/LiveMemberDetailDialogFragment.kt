/*
 * Shows a profile card dialog for one room member and sends the card's actions on to other
 * dialogs, the profile screen or the view models. The factory packs the room number, the viewer's
 * own identity and the member id into arguments, and lazy fields read them back. onViewCreated
 * first reads the room entry from the activity-scoped LiveRoomViewModel and then sets up listeners
 * and menu visibility in initViews. It then observes member details and starts a fetch, and each
 * detail that arrives under this dialog's key is drawn by bindMemberDetail. The follow and @
 * actions act only once memberDetail has been bound, and the report and more actions act only once
 * listItem is set.
 */
package com.velmenia.live.business.live.video.roominfo.member

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getScaledDrawable
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.widgets.LoadingView
import com.velmenia.live.data.been.MemberDetailBean
import com.velmenia.live.data.been.ReceivedGiftListBean
import com.velmenia.live.ui.PureBaseDialogFragment
import app.live.AgeCalculator
import app.live.AtEvent
import app.live.ImageUtils
import app.live.NumberFormatter
import app.live.RoomMemberInfo
import app.live.VipBadgeHelper

/**
 * The card's state lives in two nullable fields, listItem and memberDetail, which the observers
 * fill and the click listeners read later. The layout references are looked up again on each use
 * through view!!, so they are valid only between onCreateView and the end of onDestroyView.
 */
class LiveMemberDetailDialogFragment : PureBaseDialogFragment() {

    /**
     * Dialogs must be built through these functions, because the lazy fields below call
     * arguments!! and would throw on a fragment created without a bundle.
     */
    companion object Factory {
        /**
         * Stores the three ints under fixed keys, and the lazy fields read those same keys. If one
         * of the keys were ever missing, getInt would read it as 0.
         */
        fun create(roomNo: Int, identity: Int, memberId: Int): LiveMemberDetailDialogFragment {
            val fragment = LiveMemberDetailDialogFragment()
            val bundle = Bundle()

            bundle.putInt("extra_room_no", roomNo)
            bundle.putInt("extra_room_self_identity", identity)
            bundle.putInt("extra_member_id", memberId)

            fragment.arguments = bundle
            return fragment
        }

        /**
         * Builds the fragment exactly as create does; it exists as a second entry point with the
         * same parameters.
         */
        fun newInstance(roomNo: Int, identity: Int, memberId: Int) = create(roomNo, identity, memberId)

    }

    /**
     * Lazy, so the argument is read on first use, which must come after the factory has set
     * arguments.
     */
    private val roomNo by lazy {
        arguments!!.getInt("extra_room_no")
    }

    /**
     * The value -1 hides the report and more menus at the end of initViews, whatever the owner and
     * self checks decided before it.
     */
    private val roomSelfIdentity by lazy {
        arguments!!.getInt("extra_room_self_identity")
    }

    private val memberId by lazy {
        arguments!!.getInt("extra_member_id")
    }

    /**
     * Scoped to the activity rather than the fragment, so the member detail map outlives this
     * dialog and is shared with other screens of the same activity.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveMemberDetailViewModel::class.java)
    }

    /**
     * Also activity-scoped; it holds the room info map keyed by room number and the room-level
     * follow state.
     */
    private val roomViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java)
    }

    /**
     * Set by bindMemberDetail before the gender background is chosen; true means no age is shown
     * and the compact icon variant is used.
     */
    private var birthdayHidden = false

    /**
     * These references are resolved once on first access and then reused. The first access comes
     * from initViews, so the view must already exist by then.
     */
    private val menuViews by lazy {
        arrayOf(
            view!!.findViewById<View>(R.id.underline),
            view!!.findViewById<View>(R.id.menuFollow),
            view!!.findViewById<View>(R.id.menuAt),
            view!!.findViewById<View>(R.id.menuDivider),
            view!!.findViewById<View>(R.id.menuFollowText),
            view!!.findViewById<View>(R.id.menuAtText)
        )
    }

    /**
     * Room entry for roomNo, refreshed by the roomInfo observer; the owner checks in initViews and
     * the report and more listeners read it.
     */
    private var listItem: RoomMemberInfo? = null

    /**
     * Last bound detail; null until the first matching detail arrives, and until then the follow,
     * @ and received-gift taps do nothing useful.
     */
    private var memberDetail: MemberDetailBean? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_member_detail_dialog, container, false)
    }

    /**
     * Listeners are cleared before super, while view is still non-null; after super, view!! here
     * would fail.
     */
    override fun onDestroyView() {
        view!!.findViewById<View>(R.id.menuFollow).setOnClickListener(null)
        view!!.findViewById<View>(R.id.menuAt).setOnClickListener(null)
        view!!.findViewById<ImageView>(R.id.menuMore).setOnClickListener(null)
        view!!.findViewById<ImageView>(R.id.menuReport).setOnClickListener(null)
        view!!.findViewById<ConstraintLayout>(R.id.receiveGift).setOnClickListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews chooses the menus by the room's owner, so the room entry is read before it.
        listItem = roomViewModel.roomInfo.value?.get(roomNo)
        initViews()
        // Later updates only replace listItem; initViews is not run again, so the menu visibility
        // chosen at creation stays as it is.
        roomViewModel.roomInfo.observe(this, Observer<Map<Int, RoomMemberInfo>?> {
            it ?: return@Observer
            val data = it[roomNo] ?: return@Observer
            listItem = data
        })
        // LiveData hands an already stored map to a new observer, so a detail fetched earlier
        // under the same key can be bound at once, before the new fetch below finishes.
        viewModel.memberDetail.observe(this, Observer<Map<String, MemberDetailBean>?> {
            it ?: return@Observer
            // Only the entry for this room and member is bound; entries for other members in the
            // shared map are ignored.
            it[viewModel.memberKey(roomNo, memberId)]?.run { bindMemberDetail(this) }
        })
        // The fetch is started after both observers are registered, so its result is picked up
        // through memberDetail.
        viewModel.fetchMemberDetail(roomNo, memberId)
    }

    /**
     * @param h [MemberDetailBean]
     */
    @SuppressLint("SetTextI18n")
    private fun bindMemberDetail(detail: MemberDetailBean) {
        // Stored first so the click listeners act on the newest detail even though the rest of
        // this method only changes views.
        memberDetail = detail

        //房主变更关注按钮状态
        if (detail.id == listItem?.liveItem?.roomOwnerId) {
            // Keeps the room-level follow state in step when the member shown is the room owner;
            // for any other member the room state is left alone.
            roomViewModel.setFollowState(roomNo, detail.isFollowMember == 1)
        }

        // The loading and empty views are hidden on every bind, including repeated binds from
        // later map updates.
        view!!.findViewById<LoadingView>(R.id.loading).visibility = View.GONE
        view!!.findViewById<View>(R.id.empty).visibility = View.GONE
        view!!.findViewById<RoundedImageView>(R.id.avatar).loadImage(
            ImageUtils.buildImageUrl(
                detail.profilePicture,
                dp2px(76)
            )
        )

        view!!.findViewById<ImageView>(R.id.avatarDecor)
            .loadImage(detail.headframeUrl)
        view!!.findViewById<TextView>(R.id.nickname)
            .setTextColor(
                VipBadgeHelper.getVipColor(
                    detail.vipLevel,
                    true,
                    0xFF333333.toInt()
                )
            )
        view!!.findViewById<TextView>(R.id.nickname).text = detail.nickName
        VipBadgeHelper.setNameplate(
            detail.vipLevel,
            view!!.findViewById<TextView>(R.id.brandValue)
        )

        //粉丝等级
        view!!.findViewById<TextView>(R.id.level)
            .setBackgroundResource(VipBadgeHelper.getLevelBackgroundRes(detail.memberLevel))
        view!!.findViewById<TextView>(R.id.level).text = "${detail.memberLevel}"

        // Any null, empty or non-numeric birthday parses to 0; for example "abc" gives 0, so no
        // age is shown and birthdayHidden becomes true.
        val birthdayNumber = detail.birthday.parseLongOrZero()
        if (birthdayNumber > 0L) {
            view!!.findViewById<TextView>(R.id.gender).text =
                "${AgeCalculator.calculateAge(detail.birthday.parseLongOrZero())}"
            birthdayHidden = false
        } else {
            view!!.findViewById<TextView>(R.id.gender).text = ""
            birthdayHidden = true
        }
        //性别
        view!!.findViewById<TextView>(R.id.gender).setBackgroundResource(
            if (detail.gender == 2) {
                // Gender 2 and 1 pick the two gendered backgrounds, and any other value picks the
                // secret one. In each case the icon variant is used when no age text is shown.
                if (birthdayHidden) R.mipmap.popup_biref_icon_girl else R.mipmap.new_woman_bg
            } else if (detail.gender == 1) {
                if (birthdayHidden) R.mipmap.popup_biref_icon_boy else R.mipmap.new_man_bg
            } else {
                if (birthdayHidden) R.mipmap.popup_biref_icon_secret else R.mipmap.new_secrete_bg
            }
        )

        view!!.findViewById<TextView>(R.id.finance_level).text = "Lv.${detail.financeLevel}"

        // A null country falls back to the unknown string resource.
        view!!.findViewById<TextView>(R.id.userLocation).text = detail.country ?: getString(R.string.unkown)

        // The ID line is filled from detail.roomNo, formatted through the id_ format string.
        view!!.findViewById<TextView>(R.id.userMemberId).text =
            String.format(getString(R.string.id_), "${detail.roomNo}")

        // An empty description is set as null text, so the sign view shows nothing rather than an
        // empty string.
        view!!.findViewById<TextView>(R.id.sign).text =
            if (detail.memberDescribe.isNullOrEmpty()) null else detail.memberDescribe

        view!!.findViewById<TextView>(R.id.fans).text = NumberFormatter.formatCount(detail.fanNum)

        view!!.findViewById<TextView>(R.id.following).text = NumberFormatter.formatCount(detail.followNum)

        view!!.findViewById<TextView>(R.id.beans).text = NumberFormatter.formatCount(detail.goldBeanNum)

        view!!.findViewById<TextView>(R.id.diamond).text = NumberFormatter.formatCount(detail.diamondNum.toInt())

        //关注
        view!!.findViewById<TextView>(R.id.menuFollowText).run {
            // Only 1 counts as following; any other value shows the follow label, colour and icon.
            if (detail.isFollowMember == 1) {
                setText(R.string.unfollow)
                setTextColor(ImageUtils.parseColorCached("#C1C1C1"))
                setCompoundDrawables(getScaledDrawable(R.mipmap.live_menu_unfollow), null, null, null)
            } else {
                setText(R.string.follow)
                setTextColor(ImageUtils.parseColorCached("#FF8A00"))
                setCompoundDrawables(getScaledDrawable(R.mipmap.live_menu_follow), null, null, null)
            }
        }

        //at
        view!!.findViewById<TextView>(R.id.menuAtText).text = "@${detail.nickName}"

        //收到的礼物
        var giftsReceivedDto = detail.giftsReceivedDto
        // A null gift DTO skips the whole block, so the section keeps whatever visibility it had
        // from the layout or an earlier bind.
        if (giftsReceivedDto != null) {
            //没有收到礼物则隐藏
            if (giftsReceivedDto.receiveGiftAmount == 0) {
                view!!.findViewById<ConstraintLayout>(R.id.receiveGift).visibility = View.GONE
            } else {
                view!!.findViewById<ConstraintLayout>(R.id.receiveGift).visibility = View.VISIBLE

                var giftsReceivedList: List<ReceivedGiftListBean>? = giftsReceivedDto.giftsReceivedList
                // A null or empty list leaves the count and the slots untouched, even though the
                // section is visible.
                if (!giftsReceivedList.isNullOrEmpty()) {
                    //收到礼物的数量
                    view!!.findViewById<TextView>(R.id.receivedGiftNum).text =
                        "" + NumberFormatter.formatCount(giftsReceivedDto.receiveGiftAmount) + getString(R.string.received_gift_num)
                    // The list is non-empty here, so the final else branch runs only with three or
                    // more entries. For example, with five gifts only indices 0 to 2 are shown.
                    if (giftsReceivedList.size == 1) {
                        //- 如果是1-2个-只展示1-2个
                        view!!.findViewById<ConstraintLayout>(R.id.oneReceivedGiftCon).visibility = View.VISIBLE
                        view!!.findViewById<ConstraintLayout>(R.id.twoReceivedGiftCon).visibility = View.GONE
                        view!!.findViewById<ConstraintLayout>(R.id.threeReceivedGiftCon).visibility = View.GONE

                        view!!.findViewById<ImageView>(R.id.oneReceivedGiftIcon)
                            .loadImage(giftsReceivedList[0].giftImgUrl)
                        view!!.findViewById<TextView>(R.id.oneReceivedGiftNum).text =
                            "x" + NumberFormatter.formatCount(giftsReceivedList[0].amount)
                    } else if (giftsReceivedList.size == 2) {
                        //- 如果是1-2个-只展示1-2个
                        view!!.findViewById<ConstraintLayout>(R.id.oneReceivedGiftCon).visibility = View.VISIBLE
                        view!!.findViewById<ConstraintLayout>(R.id.twoReceivedGiftCon).visibility = View.VISIBLE
                        view!!.findViewById<ConstraintLayout>(R.id.threeReceivedGiftCon).visibility = View.GONE

                        view!!.findViewById<ImageView>(R.id.oneReceivedGiftIcon)
                            .loadImage(giftsReceivedList[0].giftImgUrl)
                        view!!.findViewById<TextView>(R.id.oneReceivedGiftNum).text =
                            "x" + NumberFormatter.formatCount(giftsReceivedList[0].amount)

                        view!!.findViewById<ImageView>(R.id.twoReceivedGiftIcon)
                            .loadImage(giftsReceivedList[1].giftImgUrl)
                        view!!.findViewById<TextView>(R.id.twoReceivedGiftNum).text =
                            "x" + NumberFormatter.formatCount(giftsReceivedList[1].amount)
                    } else {
                        //- 如果是2个以上-只展示前3条
                        view!!.findViewById<ConstraintLayout>(R.id.oneReceivedGiftCon).visibility = View.VISIBLE
                        view!!.findViewById<ConstraintLayout>(R.id.twoReceivedGiftCon).visibility = View.VISIBLE
                        view!!.findViewById<ConstraintLayout>(R.id.threeReceivedGiftCon).visibility = View.VISIBLE

                        view!!.findViewById<ImageView>(R.id.oneReceivedGiftIcon)
                            .loadImage(giftsReceivedList[0].giftImgUrl)
                        view!!.findViewById<TextView>(R.id.oneReceivedGiftNum).text =
                            "x" + NumberFormatter.formatCount(giftsReceivedList[0].amount)

                        view!!.findViewById<ImageView>(R.id.twoReceivedGiftIcon)
                            .loadImage(giftsReceivedList[1].giftImgUrl)
                        view!!.findViewById<TextView>(R.id.twoReceivedGiftNum).text =
                            "x" + NumberFormatter.formatCount(giftsReceivedList[1].amount)

                        view!!.findViewById<ImageView>(R.id.threeReceivedGiftIcon)
                            .loadImage(giftsReceivedList[2].giftImgUrl)
                        view!!.findViewById<TextView>(R.id.threeReceivedGiftNum).text =
                            "x" + NumberFormatter.formatCount(giftsReceivedList[2].amount)
                    }
                }

            }
        }

    }

    /**
     * Wires every click listener and sets the menu visibility once. listItem must already be read,
     * since the owner check below uses it.
     */
    private fun initViews() {
        //关注
        view!!.findViewById<View>(R.id.menuFollow).setThrottleClickListener {
            // Follows or unfollows according to the last bound detail; the view model is given the
            // dialog's own roomNo and memberId, qualified explicitly so they are not taken from
            // the detail.
            memberDetail?.run {
                if (isFollowMember == 1) {
                    viewModel.unfollowMember(this@LiveMemberDetailDialogFragment.roomNo, this@LiveMemberDetailDialogFragment.memberId)
                } else {
                    viewModel.followMember(this@LiveMemberDetailDialogFragment.roomNo, this@LiveMemberDetailDialogFragment.memberId)
                }
            }
        }
        //举报
        view!!.findViewById<ImageView>(R.id.menuReport).setThrottleClickListener {
            // The broadcaster report dialog opens only when the member id matches the room owner
            // id; in any other case the tap does nothing.
            listItem?.liveItem?.run {
                if (memberId == roomOwnerId) {
                    activity?.supportFragmentManager?.run {
                        LiveMemberBroadcasterReportDialogFragment.newInstance(roomNo, memberId)
                            .show(this)
                        // The next dialog is shown first and this one is dismissed afterwards;
                        // dismissAllowingStateLoss also runs when state has already been saved.
                        dismissAllowingStateLoss()
                    }
                }
            }
        }
        //更多
        view!!.findViewById<ImageView>(R.id.menuMore).setThrottleClickListener {
            listItem?.liveItem?.run {
                activity?.supportFragmentManager?.run {
                    // Passes the owner id and the viewer's identity on, so the operation dialog
                    // can decide what the viewer may do to this member.
                    LiveMemberOperationDialogFragment.newInstance(roomNo, roomOwnerId, roomSelfIdentity, memberId)
                        .show(this)
                    dismissAllowingStateLoss()
                }
            }
        }
        //艾特
        view!!.findViewById<View>(R.id.menuAt).setThrottleClickListener {
            // Dismisses first and then posts the @ event with the nickname; if no detail has been
            // bound yet, the tap only closes the dialog.
            dismissAllowingStateLoss()
            memberDetail?.run { postEvent(AtEvent("@$nickName")) }
        }
        //头像
        view!!.findViewById<RoundedImageView>(R.id.avatar).setThrottleClickListener {
            activity?.run {
                UnicoPersonalInfoActivity.startWithType(this, 1, memberId)
            }
        }
        //收到的礼物
        view!!.findViewById<ConstraintLayout>(R.id.receiveGift).setThrottleClickListener {
            // The fragment manager is captured before dismissing, so the received-gift dialog can
            // still be shown on it after this dialog is gone.
            activity?.supportFragmentManager?.run manager@{
                dismissAllowingStateLoss()

                memberDetail?.run {
                    LiveMemberReceivedDialogFragment.newInstance(this).show(this@manager)
                }
            }
        }

        val user = getUser()
        //自己信息
        if (memberId == user.id) {
            menuViews.forEach {
                it.visibility = View.GONE
            }
            view!!.findViewById<View>(R.id.menuMore).visibility = View.GONE
            view!!.findViewById<View>(R.id.menuReport).visibility = View.GONE
        } else {
            menuViews.forEach {
                it.visibility = View.VISIBLE
            }
            if (listItem?.liveItem?.roomOwnerId == memberId) {  //房主信息
                view!!.findViewById<View>(R.id.menuMore).visibility = View.GONE
                view!!.findViewById<ImageView>(R.id.menuReport).visibility = View.VISIBLE
            } else {    //成员
                view!!.findViewById<View>(R.id.menuMore).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.menuReport).visibility = View.GONE
            }
        }

        // This check runs last, so it overrides the visibility set above for both report and more.
        if (roomSelfIdentity == -1) {
            view!!.findViewById<ImageView>(R.id.menuReport).visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.menuMore).visibility = View.GONE
        }
    }

    /**
     * Returns 0 for null, empty or unparsable text. A parse failure is caught and printed rather
     * than thrown, so callers only need to test the result for a value greater than 0.
     */
    private fun String?.parseLongOrZero(): Long {
        if (!TextUtils.isEmpty(this)) {
            try {
                return this!!.toLong()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return 0L
    }

}
