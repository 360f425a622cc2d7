/*
 * Shows a member's profile details: how long they have been a member, constellation, room number,
 * residence, labels, top gift senders, up to three private photos and three social accounts, with
 * locked and VIP-prompt states when viewing someone else. Once the view exists, one member-detail
 * request feeds the chain bindDetailInfo, loadGiftRank, updateSocialVisibility and refreshPics.
 * Two fragment-scoped view models then deliver photos and social accounts through LiveData
 * observers that draw them. Most branches first compare memberId with the current user's id: one's
 * own profile loads data directly, while another member's profile checks flags in memberDetail and
 * may open unlock dialogs. The fields memberDetail, otherPicsVisible and vipTipPending carry state
 * that click handlers read to choose between opening, prompting or doing nothing, and EventBus
 * events reach the fragment only between onResume and onPause.
 */
package com.velmenia.live.business.personal.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.live.AnalyticsConstants
import live.ApiParams
import app.live.ApiResultDataMapper
import app.live.AppConfig
import app.live.SocialAccountPresenter as BindSocialViewModel
import app.live.DateUtils
import app.live.DelayedLoadFragment
import app.live.GlideImageLoader
import app.live.LoadingObserver
import app.live.LocaleManager
import app.live.PrivatePicEmptyEvent
import app.live.SimpleSubscriber
import app.live.SocialAccountHideEvent
import app.live.SpaceItemDecoration
import app.live.UnlockEvent
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.business.home.secret.PrivatePicNoVipDialog
import com.velmenia.live.business.home.secret.pic.MinePrivatePicListActivity
import com.velmenia.live.business.home.secret.pic.MinePrivatePicListViewModel
import com.velmenia.live.business.personal.UnicoPersonalInfoGiftActivity
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.core.utils.analyticsReport
import app.live.ApiManager
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.GiftTopThreeBean
import com.velmenia.live.data.been.LabelInfo
import com.velmenia.live.data.been.MemberDetailBean
import com.velmenia.live.data.been.account.SocialBean
import com.velmenia.live.data.been.secret.ImagesBean
import com.velmenia.live.db.helper.DBMemberLabelHelper
import com.velmenia.live.ui.adapter.UserLabelAdapter
import com.velmenia.live.ui.widget.FlowLayoutManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.velmenia.live.core.utils.dp2px

/**
 * 个人info
 */

class UserInfoFragment : DelayedLoadFragment() {

    /**
     * Holds the adapter that bindLabels most recently attached to the tags list; the label-map
     * callback fills and notifies this field.
     */
    private lateinit var labelAdapter: UserLabelAdapter

    /**
     * Last value emitted by bindViewModel.socialLiveData; null until the first emission, and
     * bindSocialAccounts does nothing while it is null.
     */
    private var socialBean: SocialBean? = null

    /**
     * Set to true only when a non-empty photo list arrives for another member's profile, and never
     * reset; after that both album click paths open the album even if
     * memberDetail.unlockPrivateImage is not 1.
     */
    private var otherPicsVisible: Boolean = false

    /**
     * Becomes true at the first onPause and is never cleared, so every onResume after that runs
     * refreshMemberDetail, while the very first resume does not.
     */
    private var paused: Boolean = false

    /**
     * Latest member detail from either request; null until the first response, which is why every
     * read uses safe calls with fallbacks such as 0 or an empty string.
     */
    private var memberDetail: MemberDetailBean? = null

    /**
     * Label ids already added to the current adapter; bindLabels clears it at the same time it
     * creates a new adapter, so the two stay in step.
     */
    private var shownLabelIds = mutableListOf<Int>()

    /**
     * Starts true and turns false once social accounts have been bound for another member; after
     * that, taps on the social rows no longer open the unlock dialog.
     */
    private var vipTipPending: Boolean = true

    /**
     * Read from the arguments that newInstance writes; -1 if the key is missing, and the !! throws
     * if the fragment has no arguments at all. Most branches compare it with the current user's id
     * to choose between own-profile and other-profile behaviour.
     */
    private val memberId by lazy {
        arguments?.getInt("memberId", -1)!!
    }

    /**
     * Scoped to the fragment rather than its view, so the same instance is reused after the view
     * is recreated; dispatchRequestPicThree results reach showPrivatePics through the images
     * observer set in onViewCreated.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(MinePrivatePicListViewModel::class.java)
    }

    /**
     * Also fragment-scoped; loadSocialAccount results arrive through socialLiveData, which
     * onViewCreated routes into socialBean and then bindSocialAccounts.
     */
    private val bindViewModel by lazy {
        ViewModelProviders.of(this).get(BindSocialViewModel::class.java)
    }


    companion object Factory {

        /**
         * Stores memberId under the same key the lazy memberId reads; fragment arguments are kept
         * when the system recreates the fragment, so the id survives that.
         */
        fun newInstance(memberId: Int): UserInfoFragment {
            val fragment = UserInfoFragment()
            val args = Bundle()
            args.putInt("memberId", memberId)
            fragment.arguments = args
            return fragment
        }

    }


    /**
     * Fetches the member detail on the IO scheduler and handles the result on the main thread,
     * where it is stored and the full bind chain runs. The request is skipped when the fragment
     * has no context, and only a successful onNext binds anything; errors go to SimpleSubscriber.
     */
    private fun loadMemberDetail() {
        context?.let {
            ApiManager.getInstance().apiService.getMemberDetail(ApiParams.getInstance().requestMemberRoom(memberId.toString(), ""))
                    .map(ApiResultDataMapper())
                    .subscribeOnIO().observeOnMain()
                    .subscribe(object : SimpleSubscriber<MemberDetailBean>() {

                        override fun onNext(t: MemberDetailBean) {
                            // memberDetail is assigned before the view check, so the data is kept
                            // even if the view is already gone; the steps below all call
                            // requireView, so they run only while a view exists.
                            memberDetail = t
                            if (view == null) return
                            bindDetailInfo() // 显示个人信息
                            // Must come after the assignment above because it reads
                            // memberDetail.roomNo for its request.
                            loadGiftRank() // 加载礼物
                            updateSocialVisibility() // 加载社交账户

                            // Chooses between the empty, locked and loaded photo layouts using the
                            // flags just stored.
                            refreshPics() // 显示个人相册

                        }
                    })
        }
    }


    /**
     * Fills the join-duration, constellation, room number and residence texts, then rebuilds the
     * labels. It reads memberDetail, so it is only called after a detail response.
     */
    private fun bindDetailInfo() {
        // 加入Unico时长
        val days = memberDetail?.registerDays?.toInt() ?: 0
        // Counts above 1 use the plural format, while 0 and 1 use the singular one; a missing
        // registerDays becomes 0.
        val joinDay = if (days > 1) {
            String.format(getString(R.string.personal_days), days)
        } else {
            String.format(getString(R.string.personal_day), days)
        }

        val spannableString = SpannableString(joinDay)
        // The first span covers as many characters as the day count has digits and the second
        // covers the rest: days = 12 gives [0, 2) and [2, joinDay.length). The number stands out
        // from the rest of the text only when the formatted string begins with the digits.
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#333333")), 0, days.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // 设置范围和颜色，这里只改变前景色（也就是字体颜色）
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#666666")), days.toString().length, joinDay.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // 将生成的JoinUnicoStr放入textview
        val personalInfoJoinUnico = requireView().findViewById<TextView>(R.id.personal_info_detail_in_unico_text)
        personalInfoJoinUnico.text = spannableString

        // With no birthday the constellation text is left unchanged; otherwise the birthday string
        // is parsed as a Long and passed to DateUtils.
        if (!TextUtils.isEmpty(memberDetail?.birthday)) {
            // 星座
            val personalInfoDetailConstellation = requireView().findViewById<TextView>(R.id.personal_info_detail_constellation_text)
            personalInfoDetailConstellation.text = DateUtils.getConstellationName(context, memberDetail?.birthday?.toLong() ?: 0L)
        }

        // ID
        val personalInfoDetailId = requireView().findViewById<TextView>(R.id.personal_info_detail_id_text)
        // A null room number shows as an empty string.
        val id = memberDetail?.roomNo ?: ""
        personalInfoDetailId.text = id

        // Hometown
        val personalInfoDetailHometown = requireView().findViewById<TextView>(R.id.personal_info_detail_hometown_text)
        // A null residence falls back to the R.string.mars text.
        val hometown = memberDetail?.currentResidence ?: resources.getString(R.string.mars)
        personalInfoDetailHometown.text = hometown
        // Every detail bind passes through bindLabels, which builds a new adapter and clears
        // shownLabelIds.
        bindLabels()
    }

    // 显示社交的通知弹框提示
    private fun showSocialUnlockDialog() {
        // vipLevel 0 with no expiry value shows the social unlock prompt, priced with
        // unlockPrivateAccountDiamond. All social-account prompts pass 1 as the first dialog
        // value; the album prompts pass 0.
        if (getUser().vipLevel == 0 && getUser().vipExpireTime == null) {
            val title = getString(R.string.tip_private_pic_novip)
            val unlockDiamond = String.format(getString(R.string.private_pic_diamond), AppConfig.getInstance().unlockPrivateAccountDiamond)
            val diamond = getString(R.string.join_vip)
            showPrivatePicDialog(1, 0, 0, title, unlockDiamond, diamond)
        } else {
            // The expiry is parsed as a Long only in this branch, and the checks below need it to
            // be non-null.
            val vipExpireTime = getUser().vipExpireTime?.toLong()
            vipExpireTime?.let {
                // An unexpired VIP has vipLevel above 0 and an expiry later than the current time
                // in milliseconds; for example, an expiry of now + 60000 passes. Such a user with
                // freeSocialAccount 0 gets the run-out prompt (second value 1); any other value,
                // including null, loads the social accounts straight away.
                if (getUser().vipLevel > 0 && vipExpireTime > System.currentTimeMillis()) {
                    // 是会员，并且未过期
                    if (memberDetail?.freeSocialAccount == 0) {
                        // 剩余次数0
                        val title = getString(R.string.private_pic_time_run_out)
                        val unlockDiamond = String.format(getString(R.string.private_pic_diamond), AppConfig.getInstance().unlockPrivateAccountDiamond)
                        val diamond = getString(R.string.join_vip)
                        showPrivatePicDialog(1, 1, 0, title, unlockDiamond, diamond)
                    } else {
                        // 还有免费次数,拉取数据
                        bindViewModel.loadSocialAccount(memberId)
                    }


                } else {
                    // 用户不是会员，或者是会员但是已经过期
                    val title = getString(R.string.tip_private_pic_novip)
                    // Reached by a user with vipLevel 0 who has an expiry value, and by a VIP
                    // whose expiry has passed; both see the same prompt as the first branch.
                    val unlockDiamond = String.format(getString(R.string.private_pic_diamond), AppConfig.getInstance().unlockPrivateAccountDiamond)
                    val diamond = getString(R.string.join_vip)
                    showPrivatePicDialog(1, 0, 0, title, unlockDiamond, diamond)
                }
            }
        }
    }


    /**
     * The adapter is rebuilt on every call. The spacing decoration and layout manager are added
     * only when the list has no layout manager yet, so repeated binds don't stack item spacing.
     */
    private fun bindLabels() {
        // Cleared here together with the new adapter created below, so ids from an earlier bind
        // don't keep labels out of the new adapter.
        shownLabelIds.clear()
        // A null layout manager marks first-time setup; only then are the spacing decoration and
        // flow layout attached.
        if (requireView().findViewById<RecyclerView>(R.id.tags_list).layoutManager == null) {
            labelAdapter = UserLabelAdapter()
            requireView().findViewById<RecyclerView>(R.id.tags_list).adapter = labelAdapter
            requireView().findViewById<RecyclerView>(R.id.tags_list).addItemDecoration(SpaceItemDecoration(dp2px(6)))
            requireView().findViewById<RecyclerView>(R.id.tags_list).layoutManager = FlowLayoutManager()
        } else {
            labelAdapter = UserLabelAdapter()
            requireView().findViewById<RecyclerView>(R.id.tags_list).adapter = labelAdapter
        }

        // A missing label list counts as empty, which also hides the tag section further down.
        val labels = memberDetail?.labels ?: listOf<Int>()

        // Labels are looked up in the helper's store for the current app language.
        val dbHelper = DBMemberLabelHelper.instance
        val locale = LocaleManager.getLanguage()
        // Labels are added in the order of memberDetail.labels, not map order. Each id matches at
        // most one LabelInfo because of the break. Because shownLabelIds is cleared whenever a new
        // adapter is made, an id is added at most once per adapter.
        dbHelper.loadLabelTypeMap(labels, locale) { map ->
            val keys = ArrayList(map.keys) as MutableList<LabelInfo>
            // Example: labels [5, 2] with keys for ids 2 and 5 adds id 5 first, then id 2; an id
            // with no matching key adds nothing.
            labels.forEach {
                val index = it.toInt()
                for (label in keys) {
                    if (index == label.id && !shownLabelIds.contains(index)) {
                        shownLabelIds.add(index)
                        if (::labelAdapter.isInitialized) {
                            labelAdapter.addLabel(label, map[label]!!)
                        }
                        break
                    }
                }
            }
            // The adapter is notified once, after the whole pass, rather than once per label.
            labelAdapter.notifyDataSetChanged()
        }

        // Visibility depends only on whether the id list is empty, not on how many ids matched a
        // LabelInfo, so a non-empty list with no matches still shows the section.
        if (labels.isEmpty()) {
            requireView().findViewById<ViewGroup>(R.id.tags_list).visibility = View.GONE
            requireView().findViewById<ViewGroup>(R.id.personal_info_cl).visibility = View.GONE
        } else {
            requireView().findViewById<ViewGroup>(R.id.tags_list).visibility = View.VISIBLE
            requireView().findViewById<ViewGroup>(R.id.personal_info_cl).visibility = View.VISIBLE
        }
    }

    /**
     * Sets up the three social rows. On one's own profile the accounts are always loaded. For
     * another member, socialAccountFlag 0 hides all nine views; otherwise the rows show and either
     * the lock overlays appear (unlockSocialAccount 0) or the accounts are loaded. Loaded data is
     * drawn later by bindSocialAccounts.
     */
    private fun updateSocialVisibility() {
        // 社交状态，如果不是自己，并且没有授权，则隐藏3个社交账号
        if (memberId == getUser().id) {
            // 加载社交状态
            bindViewModel.loadSocialAccount(memberId)
        } else {
            // Only an exact 0 hides the section; null or any other value takes the visible branch.
            if (memberDetail?.socialAccountFlag == 0) {
                // 隐藏三个社交
                requireView().findViewById<ViewGroup>(R.id.con_social_facebook).visibility = View.GONE
                requireView().findViewById<ViewGroup>(R.id.con_hidden_facebook).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_facebook_hidden_show).visibility = View.GONE
                requireView().findViewById<ViewGroup>(R.id.con_social_google).visibility = View.GONE
                requireView().findViewById<ViewGroup>(R.id.con_hidden_google).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_google_hidden_show).visibility = View.GONE
                requireView().findViewById<ViewGroup>(R.id.con_social_what).visibility = View.GONE
                requireView().findViewById<ViewGroup>(R.id.con_hidden_what).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_what_hidden_show).visibility = View.GONE
            } else {
                // 显示三个社交账号
                requireView().findViewById<ViewGroup>(R.id.con_social_facebook).visibility = View.VISIBLE
                // With unlockSocialAccount 0 the lock overlays show and the text views hide; taps
                // on the rows then go through showVipTipIfLocked.
                requireView().findViewById<ViewGroup>(R.id.con_social_google).visibility = View.VISIBLE
                requireView().findViewById<ViewGroup>(R.id.con_social_what).visibility = View.VISIBLE

                // 加锁后显示加锁ui，不隐藏，其他情况都拉取数据判断
                if (memberDetail?.unlockSocialAccount == 0) {
                    // 隐藏
                    requireView().findViewById<ViewGroup>(R.id.con_hidden_facebook).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_facebook_hidden_show).visibility = View.GONE
                    requireView().findViewById<ViewGroup>(R.id.con_hidden_google).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_google_hidden_show).visibility = View.GONE
                    requireView().findViewById<ViewGroup>(R.id.con_hidden_what).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_what_hidden_show).visibility = View.GONE
                } else {
                    // 拉取数据判断
                    bindViewModel.loadSocialAccount(memberId)
                }
            }
        }
    }

    // 拉取私照
    private fun refreshPics() {
        // On one's own profile the photos are requested without checking the count or lock flags;
        // an empty result is handled by showPrivatePics and the PrivatePicEmptyEvent handler.
        if (memberId == getUser().id) {
            // 自己
            viewModel.dispatchRequestPicThree(true, memberId)
        } else {
            // For another member, a count of exactly 0 shows the empty layout and gives More the
            // same color as the locked layout; a null count is not treated as empty and falls
            // through to the lock check.
            if (memberDetail?.privateImageNum == 0) {
                // 他人私照为空,显示暂无私照空布局
                requireView().findViewById<ViewGroup>(R.id.con_empty).visibility = View.VISIBLE
                requireView().findViewById<ViewGroup>(R.id.con_three_pic).visibility = View.GONE
                requireView().findViewById<ViewGroup>(R.id.con_lock_pic).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvMore).setTextColor(Color.parseColor("#C6C6C6"))
                requireView().findViewById<TextView>(R.id.tv_empty).text = getString(R.string.private_pic_empty)
            } else {
                // unlockPrivateImage 0 shows only the lock layout; any other value requests the
                // photos and gives More the same color that showPrivatePics uses for a loaded
                // list.
                if (memberDetail?.unlockPrivateImage == 0) {
                    // 未解锁，显示加锁布局
                    requireView().findViewById<ViewGroup>(R.id.con_empty).visibility = View.GONE
                    requireView().findViewById<ViewGroup>(R.id.con_three_pic).visibility = View.GONE
                    requireView().findViewById<ViewGroup>(R.id.con_lock_pic).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvMore).setTextColor(Color.parseColor("#C6C6C6"))
                } else {
                    // 请求接口
                    viewModel.dispatchRequestPicThree(true, memberId)
                    requireView().findViewById<TextView>(R.id.tvMore).setTextColor(Color.parseColor("#00F2FE"))
                }
            }
        }
    }


    /**
     * Makes the same VIP decision as showSocialUnlockDialog, but for the album. Prices use
     * unlockPrivateInfoDiamond, the first dialog value is 0, and a VIP with free uses left gets
     * the photos requested directly instead of a dialog.
     */
    private fun showPrivatePicUnlockDialog() {
        if (getUser().vipLevel == 0 && getUser().vipExpireTime == null) {
            val title = getString(R.string.tip_private_pic_novip)
            val unlockDiamond = String.format(getString(R.string.private_pic_diamond), AppConfig.getInstance().unlockPrivateInfoDiamond)
            val diamond = getString(R.string.join_vip)
            showPrivatePicDialog(0, 0, 0, title, unlockDiamond, diamond)
        } else {
            // The expiry is parsed only in this branch, and the checks below need it to be
            // non-null.
            val vipExpireTime = getUser().vipExpireTime?.toLong()
            vipExpireTime?.let {
                // An unexpired VIP with freePrivateImageNumber 0 sees the run-out prompt; any
                // other count, including null, takes the direct request below.
                if (getUser().vipLevel > 0 && vipExpireTime > System.currentTimeMillis()) {
                    // 是会员，并且未过期
                    if (memberDetail?.freePrivateImageNumber == 0) {
                        // 剩余次数0
                        val title = getString(R.string.private_pic_time_run_out)
                        val unlockDiamond = String.format(getString(R.string.private_pic_diamond), AppConfig.getInstance().unlockPrivateInfoDiamond)
                        val diamond = getString(R.string.join_vip)
                        showPrivatePicDialog(0, 1, 0, title, unlockDiamond, diamond)
                    } else {
                        // 请求接口
                        viewModel.dispatchRequestPicThree(true, memberId)
                        // More gets the loaded-list color at once, before the response arrives.
                        requireView().findViewById<TextView>(R.id.tvMore).setTextColor(Color.parseColor("#00F2FE"))

                        // This only logs; no count is changed here.
                        logDebug(getString(R.string.private_pic_free_counts))
                    }

                } else {
                    // 用户不是会员，或者是会员但是已经过期
                    val title = getString(R.string.tip_private_pic_novip)
                    val unlockDiamond = String.format(getString(R.string.private_pic_diamond), AppConfig.getInstance().unlockPrivateInfoDiamond)
                    val diamond = getString(R.string.join_vip)
                    showPrivatePicDialog(0, 0, 0, title, unlockDiamond, diamond)


                }
            }
        }
    }


    /**
     * Your own album always opens. For another member, nothing happens when the detail hasn't
     * loaded or the count is 0 or below.
     */
    private fun openPrivatePics() {
        // Called from the locked and three-photo layouts. On one's own profile the album opens
        // straight away.
        if (memberId == getUser().id) {
            activity?.let {
                MinePrivatePicListActivity.startWithMemberId(it, memberId)
            }
        } else {
            // For another member the album opens only when unlockPrivateImage is exactly 1 or an
            // earlier photo load was non-empty; otherwise the unlock dialog logic decides whether
            // to prompt or to load.
            if ((memberDetail?.privateImageNum ?: 0) > 0) {
                if (memberDetail?.unlockPrivateImage == 1) {
                    activity?.let {
                        MinePrivatePicListActivity.startWithMemberId(it, memberId)
                    }
                } else if (otherPicsVisible) {
                    activity?.let {
                        MinePrivatePicListActivity.startWithMemberId(it, memberId)
                    }
                } else {
                    showPrivatePicUnlockDialog()
                }
            }
        }
    }

    /**
     * Removes the listeners on the album header, the two photo layouts and the three social rows.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<ConstraintLayout>(R.id.con_private_pic_top).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.con_social_facebook).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.con_social_google).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.con_social_what).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.con_lock_pic).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.con_three_pic).setOnClickListener(null)

    }

    /**
     * Inflates without attaching to the container, because the fragment framework adds the
     * returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_info, container, false)
    }

    /**
     * Delivered on the main thread, and only while the fragment is registered between onResume and
     * onPause. Acts only on one's own profile, switching to the empty layout with the
     * self-specific text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: PrivatePicEmptyEvent) {
        if (memberId == getUser().id) {
            requireView().findViewById<ViewGroup>(R.id.con_empty).visibility = View.VISIBLE
            requireView().findViewById<ViewGroup>(R.id.con_three_pic).visibility = View.GONE
            requireView().findViewById<ViewGroup>(R.id.con_lock_pic).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvMore).setTextColor(Color.parseColor("#C6C6C6"))
            requireView().findViewById<TextView>(R.id.tv_empty).text = getString(R.string.private_pic_empty_self)
        }
    }

    /**
     * Unregistering here pairs with the registration in onResume, so events posted while paused
     * are not delivered to this fragment.
     */
    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
        paused = true


    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)

        // The first resume skips the refresh because loadMemberDetail has already run from
        // onViewCreated.
        if (paused) {
            refreshMemberDetail()
        }
    }

    /**
     * Re-fetches the detail after the fragment has been paused and only replaces memberDetail. No
     * view is rebound, so the new flags matter only at the next click: for example,
     * unlockPrivateImage changing to 1 lets openPrivatePics open the album.
     */
    private fun refreshMemberDetail() {
        context?.let {
            ApiManager.getInstance().apiService.getMemberDetail(ApiParams.getInstance().requestMemberRoom(memberId.toString(), ""))
                    .map(ApiResultDataMapper())
                    .subscribeOnIO().observeOnMain()
                    .subscribe(object : SimpleSubscriber<MemberDetailBean>() {

                        override fun onNext(t: MemberDetailBean) {
                            memberDetail = t
                        }
                    })
        }
    }

    /**
     * Starts the detail load, then attaches click listeners and observers; the observers use
     * viewLifecycleOwner, so they stop when the view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化个人信息
        loadMemberDetail()

        // 显示礼物rank
        requireView().findViewById<ConstraintLayout>(R.id.personal_info_gift_rank_cl).setOnClickListener {

            // The room number is parsed as an Int, and a missing one opens the gift screen with
            // room id 0.
            val roomId = memberDetail?.roomNo?.toInt() ?: 0
            UnicoPersonalInfoGiftActivity.launch(it.context, roomId)
        }

        // 观察拉取私照
        viewModel.images.observe(viewLifecycleOwner, Observer { list ->
            showPrivatePics(list)
        })

        // 观察拉取社交账号
        bindViewModel.socialLiveData.observe(viewLifecycleOwner, Observer {
            socialBean = it
            bindSocialAccounts()
        })


        // Header tap works like openPrivatePics, except that when another member's album is still
        // locked it does nothing instead of opening the unlock dialog.
        requireView().findViewById<ConstraintLayout>(R.id.con_private_pic_top).setThrottleClickListener {
            // 显示私照相册
            if (memberId == getUser().id) {
                activity?.let {
                    MinePrivatePicListActivity.startWithMemberId(it, memberId)
                }
            } else {
                if ((memberDetail?.privateImageNum ?: 0) > 0) {
                    if (memberDetail?.unlockPrivateImage == 1) {
                        activity?.let {
                            MinePrivatePicListActivity.startWithMemberId(it, memberId)
                        }
                    } else if (otherPicsVisible) {
                        activity?.let {
                            MinePrivatePicListActivity.startWithMemberId(it, memberId)
                        }
                    }
                }
            }
        }


        // Both photo layouts report the same analytics event and share openPrivatePics.
        requireView().findViewById<ConstraintLayout>(R.id.con_lock_pic).setThrottleClickListener {

            analyticsReport("ViewAlbumCli")
            openPrivatePics()
        }
        requireView().findViewById<ConstraintLayout>(R.id.con_three_pic).setThrottleClickListener {

            analyticsReport("ViewAlbumCli")
            openPrivatePics()
        }

        // Each social row reports the same event; a dialog appears only under the conditions
        // checked in showVipTipIfLocked.
        requireView().findViewById<ConstraintLayout>(R.id.con_social_facebook).setThrottleClickListener {

            analyticsReport("ViewSocAccCli")
            showVipTipIfLocked()
        }
        requireView().findViewById<ConstraintLayout>(R.id.con_social_google).setThrottleClickListener {

            analyticsReport("ViewSocAccCli")
            showVipTipIfLocked()

        }
        requireView().findViewById<ConstraintLayout>(R.id.con_social_what).setThrottleClickListener {

            analyticsReport("ViewSocAccCli")
            showVipTipIfLocked()

        }


    }

    /**
     * 弹出vip购买框提示
     */
    private fun showVipTipIfLocked() {
        // Never prompts on one's own profile.
        if (memberId != getUser().id) {
            // Prompts only when the last detail marks the accounts as locked and no social data
            // has yet been bound for this member; once bindSocialAccounts clears vipTipPending,
            // taps do nothing.
            if (memberDetail?.unlockSocialAccount == 0 && vipTipPending) {
                showSocialUnlockDialog()
            }
        }
    }

    //显示送礼物的人的头像
    private fun loadGiftRank() {
        // Called after memberDetail is set, so the loaded room number is sent, or an empty string
        // if it is missing. Results go to GiftRankSubscriber, which keeps a reference to this
        // fragment to reach its views.
        context?.let {
            ApiManager.getInstance().apiService.getContributeTopThree(ApiParams.getInstance().requestRoomNoOnly(memberDetail?.roomNo ?: ""))
                    .subscribeOnIO().observeOnMain()
                    .subscribe(GiftRankSubscriber(it, it, this, this))
        }

    }

    /**
     * Draws the latest social accounts. Each row is shown with its lock overlay hidden and its
     * text visible, and an empty account gets the placeholder text.
     */
    private fun bindSocialAccounts() {
        socialBean?.let {
            // Raw values are written first so the placeholders below can overwrite the empty ones;
            // in the reverse order the empty accounts would show blank texts.
            showSocialTexts(it)

            // Both branches show the row and its text; the empty branch also sets the placeholder
            // string.
            if (TextUtils.isEmpty(it.facebook)) {
                requireView().findViewById<ViewGroup>(R.id.con_social_facebook).visibility = View.VISIBLE
                requireView().findViewById<ViewGroup>(R.id.con_hidden_facebook).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_facebook_hidden_show).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_facebook_hidden_show).text = getString(R.string.empty_social_data)

            } else {
                requireView().findViewById<ViewGroup>(R.id.con_social_facebook).visibility = View.VISIBLE
                requireView().findViewById<ViewGroup>(R.id.con_hidden_facebook).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_facebook_hidden_show).visibility = View.VISIBLE

            }
            if (TextUtils.isEmpty(it.google)) {
                requireView().findViewById<ViewGroup>(R.id.con_social_google).visibility = View.VISIBLE
                requireView().findViewById<ViewGroup>(R.id.con_hidden_google).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_google_hidden_show).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_google_hidden_show).text = getString(R.string.empty_social_data)

            } else {
                requireView().findViewById<ViewGroup>(R.id.con_social_google).visibility = View.VISIBLE
                requireView().findViewById<ViewGroup>(R.id.con_hidden_google).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_google_hidden_show).visibility = View.VISIBLE

            }
            if (TextUtils.isEmpty(it.whatsApp)) {
                requireView().findViewById<ViewGroup>(R.id.con_social_what).visibility = View.VISIBLE
                requireView().findViewById<ViewGroup>(R.id.con_hidden_what).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_what_hidden_show).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_what_hidden_show).text = getString(R.string.empty_social_data)

            } else {
                requireView().findViewById<ViewGroup>(R.id.con_social_what).visibility = View.VISIBLE
                requireView().findViewById<ViewGroup>(R.id.con_hidden_what).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_what_hidden_show).visibility = View.VISIBLE

            }
            // Once another member's accounts are bound, later row taps no longer open the unlock
            // dialog.
            if (memberId != getUser().id) {
                // 解锁后不再弹出vip提示
                vipTipPending = false
            }


        }
    }

    // 私照/社交解锁弹框
    private fun showPrivatePicDialog(i1: Int, i2: Int, i3: Int, s: String, s1: String, s2: String) {
        // Skipped when the fragment has no activity. The six values go straight to the dialog
        // builder; callers pass 0 (album) or 1 (social) as the first, and 1 as the second only in
        // the run-out case.
        activity?.let {
            val privatePicNoVipDialog = PrivatePicNoVipDialog.Builder(it)
            privatePicNoVipDialog.setup(object : PrivatePicNoVipDialog.SelectCallback {
                override fun onSelect(which: Int?) {
                    // The chosen value decides what is retried: 0 requests the photos again, 1
                    // loads the social accounts again, and null or any other value does nothing.
                    when (which) {
                        0 -> {
                            analyticsReport("DiaCli_Album")
                            // 解锁私照
                            viewModel.dispatchRequestPicThree(true, memberId)
                        }

                        1 -> {
                            analyticsReport("DiaCli_SocAcc")
                            // 解锁社交
                            bindViewModel.loadSocialAccount(memberId)
                        }
                    }
                }
            }, i1, i2, i3, s, s1, s2)

            privatePicNoVipDialog.show2()
        }
    }

    /**
     * Null or empty values leave blank texts here; bindSocialAccounts then replaces those with the
     * placeholder.
     */
    private fun showSocialTexts(it: SocialBean) {
        requireView().findViewById<TextView>(R.id.tv_facebook_hidden_show).text = it.facebook
        requireView().findViewById<TextView>(R.id.tv_google_hidden_show).text = it.google
        requireView().findViewById<TextView>(R.id.tv_what_hidden_show).text = it.whatsApp
    }

    /**
     * Own profile only: hides all nine social views, the same set updateSocialVisibility hides
     * when socialAccountFlag is 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: SocialAccountHideEvent) {
        if (memberId == getUser().id) {
            requireView().findViewById<ViewGroup>(R.id.con_social_facebook).visibility = View.GONE
            requireView().findViewById<ViewGroup>(R.id.con_hidden_facebook).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_facebook_hidden_show).visibility = View.GONE
            requireView().findViewById<ViewGroup>(R.id.con_social_google).visibility = View.GONE
            requireView().findViewById<ViewGroup>(R.id.con_hidden_google).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_google_hidden_show).visibility = View.GONE
            requireView().findViewById<ViewGroup>(R.id.con_social_what).visibility = View.GONE
            requireView().findViewById<ViewGroup>(R.id.con_hidden_what).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_what_hidden_show).visibility = View.GONE
        }
    }

    /**
     * Receives the view model's photo list. An empty list shows only the empty layout, leaving
     * More and the empty text unchanged; otherwise the three-photo layout shows one image per
     * slot.
     */
    private fun showPrivatePics(list: List<ImagesBean>) {
        if (list.isNullOrEmpty()) {
            requireView().findViewById<ViewGroup>(R.id.con_empty).visibility = View.VISIBLE
            requireView().findViewById<ViewGroup>(R.id.con_three_pic).visibility = View.GONE
            requireView().findViewById<ViewGroup>(R.id.con_lock_pic).visibility = View.GONE

        } else {
            requireView().findViewById<TextView>(R.id.tvMore).setTextColor(Color.parseColor("#00F2FE"))
            // Marks another member's album as viewable, so later taps open it directly.
            if (memberId != getUser().id) {
                otherPicsVisible = true
            }
            requireView().findViewById<ViewGroup>(R.id.con_empty).visibility = View.GONE
            requireView().findViewById<ViewGroup>(R.id.con_three_pic).visibility = View.VISIBLE
            requireView().findViewById<ViewGroup>(R.id.con_lock_pic).visibility = View.GONE
            // Sizes 1 and 2 make the unused slots INVISIBLE, so they keep their space. The else
            // branch covers 3 or more, because an empty list was handled earlier, and shows only
            // the first three.
            when (list.size) {
                1 -> {
                    requireView().findViewById<ImageView>(R.id.imageView_private_pic_one).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.imageView_private_pic_two).visibility = View.INVISIBLE
                    requireView().findViewById<ImageView>(R.id.imageView_private_pic_three).visibility = View.INVISIBLE
                    requireView().findViewById<RoundedImageView>(R.id.imageView_private_pic_one).loadImage(list[0].content)

                }
                2 -> {
                    requireView().findViewById<ImageView>(R.id.imageView_private_pic_one).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.imageView_private_pic_two).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.imageView_private_pic_three).visibility = View.INVISIBLE
                    requireView().findViewById<RoundedImageView>(R.id.imageView_private_pic_one).loadImage(list[0].content)
                    requireView().findViewById<RoundedImageView>(R.id.imageView_private_pic_two).loadImage(list[1].content)

                }
                else -> {
                    requireView().findViewById<ImageView>(R.id.imageView_private_pic_one).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.imageView_private_pic_two).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.imageView_private_pic_three).visibility = View.VISIBLE
                    requireView().findViewById<RoundedImageView>(R.id.imageView_private_pic_one).loadImage(list[0].content)
                    requireView().findViewById<RoundedImageView>(R.id.imageView_private_pic_two).loadImage(list[1].content)
                    requireView().findViewById<RoundedImageView>(R.id.imageView_private_pic_three).loadImage(list[2].content)

                }

            }
        }

    }

    /**
     * Picks the recharge source before showing the payment dialog: type 0 means the album, and any
     * other type means the social account. Delivered on the main thread while the fragment is
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: UnlockEvent) {

        val type = messageEvent.type

        if (type != 0) {
            AnalyticsConstants.rechargeSource = "FROM_UNLOCK_PRIVATE_ACCOUNT"
        }else{
            AnalyticsConstants.rechargeSource = "FROM_UNLOCK_PRIVATE_ALBUM"
        }

        // Shown through the child fragment manager, so the dialog belongs to this fragment.
        QuickPaymentDialogFragment.newInstance().show(childFragmentManager)
    }

    /**
     * Passes baseContext and owner to LoadingObserver and keeps fragment so it can reach the
     * views.
     */
    private class GiftRankSubscriber(context: Context, baseContext: Context, owner: UserInfoFragment, val fragment: UserInfoFragment) : LoadingObserver<ApiResult<List<GiftTopThreeBean>>>(baseContext, owner) {


        /**
         * Returns early when the view is gone, because every branch below calls requireView.
         */
        override fun onNext(t: ApiResult<List<GiftTopThreeBean>>) {
            if (fragment.view == null) return

            when {
                // Only errcode 0 with non-null data changes anything; other codes are ignored
                // here.
                t.errcode == 0 -> {
                    t.data?.let {

                        // Size 0 leaves the container as it is. Sizes 1 to 3 show the container
                        // and load that many avatars, and sizes above 3 load the first three; for
                        // example, 5 senders fill slots one to three.
                        when (it.size) {
                            0 -> {
                            }
                            1 -> {
                                fragment.requireView().findViewById<ViewGroup>(R.id.personal_info_gift_rank_cl).visibility = View.VISIBLE
                                GlideImageLoader.loadImage(t.data[0].giveProfilePicture, fragment.requireView().findViewById<RoundedImageView>(R.id.personal_info_gift_rank_first_riv))
                            }
                            2 -> {
                                fragment.requireView().findViewById<ViewGroup>(R.id.personal_info_gift_rank_cl).visibility = View.VISIBLE
                                GlideImageLoader.loadImage(t.data[0].giveProfilePicture, fragment.requireView().findViewById<RoundedImageView>(R.id.personal_info_gift_rank_first_riv))
                                GlideImageLoader.loadImage(t.data[1].giveProfilePicture, fragment.requireView().findViewById<RoundedImageView>(R.id.personal_info_gift_rank_second_riv))

                            }
                            3 -> {
                                fragment.requireView().findViewById<ViewGroup>(R.id.personal_info_gift_rank_cl).visibility = View.VISIBLE
                                GlideImageLoader.loadImage(t.data[0].giveProfilePicture, fragment.requireView().findViewById<RoundedImageView>(R.id.personal_info_gift_rank_first_riv))
                                GlideImageLoader.loadImage(t.data[1].giveProfilePicture, fragment.requireView().findViewById<RoundedImageView>(R.id.personal_info_gift_rank_second_riv))
                                GlideImageLoader.loadImage(t.data[2].giveProfilePicture, fragment.requireView().findViewById<RoundedImageView>(R.id.personal_info_gift_rank_third_riv))
                            }
                            else -> {
                                fragment.requireView().findViewById<ViewGroup>(R.id.personal_info_gift_rank_cl).visibility = View.VISIBLE
                                GlideImageLoader.loadImage(t.data[0].giveProfilePicture, fragment.requireView().findViewById<RoundedImageView>(R.id.personal_info_gift_rank_first_riv))
                                GlideImageLoader.loadImage(t.data[1].giveProfilePicture, fragment.requireView().findViewById<RoundedImageView>(R.id.personal_info_gift_rank_second_riv))
                                GlideImageLoader.loadImage(t.data[2].giveProfilePicture, fragment.requireView().findViewById<RoundedImageView>(R.id.personal_info_gift_rank_third_riv))
                            }
                        }

                    }

                }


            }
        }

        /**
         * Adds nothing beyond the LoadingObserver error handling.
         */
        override fun onError(t: Throwable) {
            super.onError(t)


        }
    }

}
