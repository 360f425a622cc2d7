/*
 * Shows one member's profile page and lets the viewer follow, message, share or block that member,
 * or edit their own profile. initView inflates the self or other toolbar menu, wires clicks and
 * the two-tab pager, then calls loadMemberDetail. That call fetches a MemberDetailBean on an IO
 * thread and hands it to setPersonalData on the main thread. The bean in mPersonalDataBean is the
 * shared state read by clicks, dialogs, sharing and follow updates, and many paths assume it is
 * already loaded. onResume reloads on every resume after the first and registers for EventBus;
 * onPause unregisters.
 */
package com.velmenia.live.business.personal

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.umeng.analytics.MobclickAgent
import com.velmenia.live.R
import com.velmenia.live.business.home.dynamic.CollapsingToolbarLayoutState
import com.velmenia.live.business.home.dynamic.EditDynamicActivity
import com.velmenia.live.business.home.dynamic.SelectPictureActivity
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.business.personal.fragment.UserDynamicFragment
import com.velmenia.live.business.personal.fragment.UserInfoFragment
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.isWifi
import com.velmenia.live.core.utils.showToastMessage as showMessage
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.MemberDetailBean
import com.velmenia.live.ui.widget.popupview.SharePopupWindow
import dotc.common.BaseActivity2
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import app.live.ApiManager
import app.live.ApiObserver
import live.ApiParams
import app.live.ApiResultDataMapper
import app.live.AppConfig
import app.live.ChatBlockDialog
import app.live.ConfirmDialog
import app.live.AgeCalculator
import app.live.GlideImageLoader
import com.tbruyelle.rxpermissions2.RxPermissions
import com.lxj.xpopup.XPopup
import app.live.RxTransformers
import app.live.Sentinel
import app.live.SimpleSubscriber
import app.live.Analytics
import app.live.ToastUtil
import app.live.SharedPrefsUtil
import app.live.VipBadgeHelper
import app.live.DateUtils
import app.live.ShareReportEvent
import app.live.observeOnMain
import app.live.subscribeOnIO
import app.live.attachLifecycle
import com.velmenia.live.core.utils.logDebug
import kotlinx.android.synthetic.main.activity_unico_peronal_info.*
import androidx.fragment.app.FragmentPagerAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.live.ClickGuard
import app.live.NumberFormatter

/**
 * ChatBlockDialog reports back through BlockListener and ShareListener. Those callbacks either
 * update the bean's blackT2u flag or start sharing.
 */
class UnicoPersonalInfoActivity : BaseActivity2(),
        View.OnClickListener, ChatBlockDialog.BlockListener,
        Sentinel, ChatBlockDialog.ShareListener {

    /**
     * This stays null until the first load delivers and is replaced on each reload. Methods that
     * dereference it with !! rely on a load having completed.
     */
    private var mPersonalDataBean: MemberDetailBean? = null
    /**
     * The dialog is built on first use and reused afterwards. The nickname and block flag passed
     * to it are those current at creation.
     */
    private var shareDialog: ChatBlockDialog? = null

    /**
     * This holds the last toolbar style applied. The offset listener restyles only when the band
     * changes, so repeated offsets within one band do nothing.
     */
    private var collapseState: CollapsingToolbarLayoutState? = null
    /**
     * initView sets this by comparing memberId with the logged-in user's id. It decides which menu
     * was inflated and therefore which menu indexes exist.
     */
    private var isSelf: Boolean = false
    private var unfilledIndexes: List<Int>? = null
    /**
     * The popup is created on the first share with permissions granted and reused on later shares.
     */
    private var sharePopup: SharePopupWindow? = null
    private var permissions: RxPermissions? = null
    /**
     * The listener is kept so the next setPersonalData can remove it before adding a new one, so
     * reloads don't stack listeners.
     */
    private var offsetListener: AppBarLayout.OnOffsetChangedListener? = null

    /**
     * This starts true because initView already loads the data, so the first onResume skips
     * loading. Every later resume reloads.
     */
    private var skipReload = true

    /**
     * Only the member id is put in the Intent, so type falls back to 0 through its lazy getter.
     */
    companion object {
        // 静态辅助类：启动 UnicoPersonalInfoActivity
        fun start(context: Context, memberId: Int) {
            context.startActivity(
                    Intent(context, UnicoPersonalInfoActivity::class.java)
                            .apply {
                                putExtra("extra_member_id", memberId)
                            }
            )
        }

        /**
         * Type 1 hides both room entries in initView, and setPersonalData runs its room block only
         * for type 0.
         */
        fun startWithType(context: Context, type: Int, memberId: Int) {
            context.startActivity(
                    Intent(context, UnicoPersonalInfoActivity::class.java)
                            .apply {
                                putExtra("extra_type", type)
                                putExtra("extra_member_id", memberId)
                            }
            )
        }
    }

    /**
     * The request is built from the member id and an empty second argument. The ApiResult is
     * mapped to the bean, subscribed on IO and observed on main, so setPersonalData touches views
     * on the main thread. Only onNext is overridden, so a failed request leaves the current bean
     * and views unchanged here.
     */
    private fun loadMemberDetail() {
        val observeOnMain = apiService()
                .getMemberDetail(ApiParams.getInstance().requestMemberRoom(memberId.toString(), "")).map(ApiResultDataMapper<MemberDetailBean>()).subscribeOnIO().observeOnMain()
        observeOnMain.subscribe(object : SimpleSubscriber<MemberDetailBean>() {
            override fun onNext(bean: MemberDetailBean) {
                unfilledIndexes = ArrayList()
                mPersonalDataBean = bean
                setPersonalData()
            }
        })
    }

    /**
     * This binds every header view from mPersonalDataBean and requires it to be non-null, because
     * several fields are read with !!.
     */
    @SuppressLint("SetTextI18n")
    private fun setPersonalData() {
        // 监听名称栏相关事件
        offsetListener?.let { app_bar.removeOnOffsetChangedListener(it) }
        // Offset 0 is expanded, |offset| >= totalScrollRange is collapsed, and anything else is
        // intermediate. For example, with a range of 600, an offset of -300 gives delta 300, which
        // is intermediate, and -600 is collapsed.
        offsetListener = AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (verticalOffset == 0) {                    // 展开状态
                if (collapseState !== CollapsingToolbarLayoutState.EXPANDED) {
                    collapseState = CollapsingToolbarLayoutState.EXPANDED
                    toolbar_layout!!.title = ""
                    toolbar.setNavigationIcon(R.mipmap.personal_nav_back)
                    // getItem(0) and getItem(1) depend on the order of the menu that initView
                    // inflated for this role.
                    if (isSelf) {
                        toolbar.menu.getItem(0).setIcon(R.mipmap.personal_info_share)
                        toolbar.menu.getItem(1).setIcon(R.mipmap.personal_info_edit_top)
                    } else {
                        toolbar.menu.getItem(0).setIcon(R.mipmap.personal_info_other_opertion)
                        toolbar.menu.getItem(1).isVisible = false
                    }
                }
            } else {
                val delta = Math.abs(verticalOffset)
                if (delta >= appBarLayout.totalScrollRange) {    // 收起状态
                    if (collapseState !== CollapsingToolbarLayoutState.COLLAPSED) {
                        collapseState = CollapsingToolbarLayoutState.COLLAPSED
                        // Only the collapsed band shows the nickname as the toolbar title. The
                        // other two bands clear it.
                        toolbar_layout!!.title = mPersonalDataBean?.nickName ?: ""
                        toolbar.setNavigationIcon(R.mipmap.ic_back_black)
                        if (isSelf) {
                            toolbar.menu.getItem(0).setIcon(R.mipmap.share_user_black)
                            toolbar.menu.getItem(1).setIcon(R.mipmap.edit_user_black)
                        } else {
                            toolbar.menu.getItem(0).setIcon(R.mipmap.more_user_black)
                        }
                    }
                } else {                                // 中间状态
                    if (collapseState !== CollapsingToolbarLayoutState.INTERNEDIATE) {
                        collapseState = CollapsingToolbarLayoutState.INTERNEDIATE
                        toolbar_layout!!.title = ""
                        toolbar.setNavigationIcon(R.mipmap.personal_nav_back)
                        if (isSelf) {
                            toolbar.menu.getItem(0).setIcon(R.mipmap.personal_info_share)
                            toolbar.menu.getItem(1).setIcon(R.mipmap.personal_info_edit_top)
                        } else {
                            toolbar.menu.getItem(0).setIcon(R.mipmap.personal_info_other_opertion)
                        }
                    }
                }
            }
        }
        app_bar.addOnOffsetChangedListener(offsetListener)
        // 更多/编辑
        toolbar.setOnMenuItemClickListener { item ->
            when (item?.itemId) {
                R.id.personal_info_share -> shareWithPermission(false)
                R.id.personal_info_edit_top -> UnicoEditUserActivity.launch(this@UnicoPersonalInfoActivity)
                R.id.personal_info_other_opertion -> showShareDialog()
            }

            true
        }
        personal_info_name_tv!!.text = mPersonalDataBean?.nickName ?: ""
        // Color.parseColor throws IllegalArgumentException if the returned string is not a valid
        // color.
        personal_info_name_tv.setTextColor(Color.parseColor(VipBadgeHelper.getVipColorHex(mPersonalDataBean!!.vipLevel, true, "#1A1A1A")))
        // Gender 0, 1 and 2 pick the secret, boy and girl styles. With a birthday, the age computed
        // from it is shown on the matching background and the icon is hidden. Without one, only the
        // icon shows. Any other gender hides both. birthday is parsed with toLong, so it must hold
        // a number.
        when (mPersonalDataBean!!.gender) {
            0 -> {
                if (TextUtils.isEmpty(mPersonalDataBean!!.birthday)) {
                    personal_info_sex_tv!!.text = ""
                    personal_info_sex_tv!!.visibility = View.GONE
                    personal_info_sex_iv!!.visibility = View.VISIBLE
                    personal_info_sex_iv!!.setImageResource(R.mipmap.popup_biref_icon_secret)
                } else {
                    personal_info_sex_tv!!.background = resources.getDrawable(R.mipmap.new_secrete_bg)
                    personal_info_sex_tv!!.text = "" + AgeCalculator.calculateAge(mPersonalDataBean!!.birthday!!.toLong())
                    personal_info_sex_tv!!.visibility = View.VISIBLE
                    personal_info_sex_iv!!.visibility = View.GONE
                }
            }
            1 -> {
                personal_info_sex_tv!!.visibility = View.VISIBLE
                if (TextUtils.isEmpty(mPersonalDataBean!!.birthday)) {
                    personal_info_sex_tv!!.visibility = View.GONE
                    personal_info_sex_iv!!.visibility = View.VISIBLE
                    personal_info_sex_iv!!.setImageResource(R.mipmap.popup_biref_icon_boy)
                    personal_info_sex_tv!!.text = ""
                } else {
                    personal_info_sex_tv!!.background = resources.getDrawable(R.mipmap.new_man_bg)
                    personal_info_sex_tv!!.text = "" + AgeCalculator.calculateAge(mPersonalDataBean!!.birthday!!.toLong())
                    personal_info_sex_tv!!.visibility = View.VISIBLE
                    personal_info_sex_iv!!.visibility = View.GONE
                }
            }
            2 -> {
                personal_info_sex_tv!!.visibility = View.VISIBLE
                if (TextUtils.isEmpty(mPersonalDataBean?.birthday)) {
                    personal_info_sex_tv!!.visibility = View.GONE
                    personal_info_sex_iv!!.visibility = View.VISIBLE
                    personal_info_sex_iv!!.setImageResource(R.mipmap.popup_biref_icon_girl)
                    personal_info_sex_tv!!.text = ""
                } else {
                    personal_info_sex_tv!!.background = resources.getDrawable(R.mipmap.new_woman_bg)
                    personal_info_sex_tv!!.text = "" + AgeCalculator.calculateAge(mPersonalDataBean!!.birthday!!.toLong())
                    personal_info_sex_tv!!.visibility = View.VISIBLE
                    personal_info_sex_iv!!.visibility = View.GONE
                }
            }
            else -> {
                personal_info_sex_tv!!.visibility = View.GONE
                personal_info_sex_iv!!.visibility = View.GONE
            }
        }

        // The displayed ID is the bean's roomNo, not the memberId used for requests.
        personal_info_id_tv!!.text = String.format(getString(R.string.id_), mPersonalDataBean!!.roomNo.toString())
        // The zodiac icon comes from the same birthday parsed with toLong. An empty birthday hides
        // the icon.
        if (!TextUtils.isEmpty(mPersonalDataBean?.birthday)) {
            personal_info_constellation_iv!!.visibility = View.VISIBLE
            GlideImageLoader.loadResource(
                    DateUtils.getZodiacIcon(mPersonalDataBean!!.birthday!!.toLong()),
                    personal_info_constellation_iv!!
            )
        } else {
            personal_info_constellation_iv!!.visibility = View.GONE
        }

        tv_level.text = mPersonalDataBean?.memberLevel.toString()
        // When memberLevel is null, the level background is looked up for 0.
        tv_level.setBackgroundResource(VipBadgeHelper.getLevelBackgroundRes(mPersonalDataBean?.memberLevel ?: 0))
        VipBadgeHelper.setNameplate(mPersonalDataBean!!.vipLevel, tv_nameplate)
        personal_info_signature_tv!!.text = mPersonalDataBean?.memberDescribe ?: getString(R.string.nothing)
        // A null count is shown as 0, and NumberFormatter formats every count.
        personal_info_follow_num.text = NumberFormatter.formatCount(mPersonalDataBean?.followNum ?: 0)
        personal_info_fans_num!!.text = NumberFormatter.formatCount(mPersonalDataBean?.fanNum ?: 0)
        personal_info_coins_num!!.text = NumberFormatter.formatCount(mPersonalDataBean!!.goldBeanNum)
        personal_info_gift_num!!.text = NumberFormatter.formatCount((mPersonalDataBean?.diamondNum?.toInt() ?: 0))

        val registerDays = mPersonalDataBean?.registerDays?.toInt() ?: 0
        // A value above 1 uses the plural string, and 0 or 1 uses the singular. For example, 25
        // uses personal_days and 1 uses personal_day.
        val text = if (registerDays > 1) {
            String.format(getString(R.string.personal_days), registerDays)
        } else {
            String.format(getString(R.string.personal_day), registerDays)
        }

        // The first registerDays.toString().length characters get #333333 and the rest get
        // #666666. For 25 that is the first two characters, which assumes the formatted text
        // starts with the number.
        val spannableString = SpannableString(text)
        spannableString.setSpan(
                ForegroundColorSpan(Color.parseColor("#333333")),
                0, registerDays.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannableString.setSpan(
                ForegroundColorSpan(Color.parseColor("#666666")),
                registerDays.toString().length, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // A missing follow flag is treated as not following.
        updateFollowState(mPersonalDataBean?.isFollowMember ?: 0)
        // The same headImages list drives the pager and the indicator's count. A tap opens
        // ImageShowActivity at the pager's current index.
        val headImages = mPersonalDataBean!!.headImages
        personal_info_top_vp!!.set(headImages)
        personal_info_top_vp!!.setListener {
            mPersonalDataBean?.let {
                ImageShowActivity.start(this@UnicoPersonalInfoActivity, it, this@UnicoPersonalInfoActivity.personal_info_top_vp.currentItem)
            }
        }
        personal_info_indicator!!.attachViewPager(personal_info_top_vp)
        personal_info_indicator!!.set(headImages.size)
        // This block runs only for type 0. No roomInfo hides both entries, roomType 0 shows the
        // live entry, and any other roomType shows the audio-room entry instead.
        if (type == 0) {
            if (mPersonalDataBean?.roomInfo == null) {
                ll_live_status.isEnabled = false
                ll_live_status.visibility = View.GONE
                personal_audio_room.visibility = View.GONE
            } else {
                val roomInfo = mPersonalDataBean?.roomInfo
                if (roomInfo != null && roomInfo.roomType == 0) {
                    ll_live_status.isEnabled = true
                    ll_live_status.visibility = View.VISIBLE
                    personal_audio_room.visibility = View.GONE
                } else {
                    ll_live_status.isEnabled = false
                    ll_live_status.visibility = View.GONE
                    personal_audio_room.visibility = View.VISIBLE
                }
            }
        }

        // The completion tag shows only on one's own page, when dataIntegrity is below 100 and at
        // least one unfilled index exists. For example, 80 gives the profile_completion text
        // followed by " 80%".
        if (isSelf) {
            // 设置完成提示标签
            if (mPersonalDataBean!!.dataIntegrity < 100 && mPersonalDataBean!!.unfilledIndex.size > 0) {
                personal_info_compleation_tv!!.text = getString(R.string.profile_completion) + " " + mPersonalDataBean!!.dataIntegrity + "%"
                personal_info_compleation_tv!!.visibility = View.VISIBLE
                if (isWifi) {
                    personal_info_compleation_tv!!.background = resources.getDrawable(R.drawable.personal_info_completion)
                } else {
                    personal_info_compleation_tv!!.background = resources.getDrawable(R.drawable.personal_info_completion)
                }
            } else {
                personal_info_compleation_tv!!.visibility = View.GONE
            }
        }
    }

    /**
     * The block flag passed in is true only when blackT2u == 1. The dialog calls back
     * onBlockedByOther, onBlockCleared and onShareRequested on this activity.
     */
    private fun showShareDialog() {
        if (shareDialog == null) {
            shareDialog = ChatBlockDialog.create(
                    this,
                    this,
                    memberId.toString(),
                    mPersonalDataBean!!.nickName,
                    "1",
                    AppConfig.getInstance().userBean.roomNo.toString(),
                    mPersonalDataBean != null && mPersonalDataBean!!.blackT2u == 1, true
            ).apply {
                setBlockListener(this@UnicoPersonalInfoActivity)
                setShareListener(this@UnicoPersonalInfoActivity)
            }
        }
        shareDialog!!.show()
    }

    /**
     * This does nothing when the loaded bean has no roomInfo. Otherwise it logs HomepageLiveBtn
     * before opening the room.
     */
    private fun enterLiveRoom() {
        mPersonalDataBean?.roomInfo?.let {
            Analytics.logEvent("HomepageLiveBtn")
            ULiveAudienceActivity.startLiveWithRefer(this, it)
        }
    }

    /**
     * mPersonalDataBean is set only by loadMemberDetail's callback. Until one has delivered, the
     * voiceRoomNo check below yields GONE, and for type 0 setPersonalData later decides room
     * visibility.
     */
    override fun initView() {
        // 0 is getIntExtra's default, which means the Intent carried no member id.
        if (memberId == 0) {
            // 关闭页面
            finish()
        }

        // Own profile gets menu_self and the edit bar, and anyone else gets menu_other and the
        // follow/message bar.
        if (memberId == AppConfig.getInstance().userBean.id) {
            isSelf = true
            toolbar.inflateMenu(R.menu.menu_self)
            personal_info_self_edit_cl!!.visibility = View.VISIBLE
            personal_info_other_bottom_ll!!.visibility = View.GONE
        } else {
            isSelf = false
            toolbar.inflateMenu(R.menu.menu_other)
            personal_info_self_edit_cl!!.visibility = View.GONE
            personal_info_other_bottom_ll!!.visibility = View.VISIBLE
        }

        // Type 1 hides both room entries here and is never revisited in setPersonalData.
        if (type == 1) {
            personal_audio_room.visibility = View.GONE
            ll_live_status.visibility = View.GONE
        } else {
            personal_audio_room.visibility =
                    if (mPersonalDataBean?.voiceRoomNo != null && (mPersonalDataBean?.voiceRoomNo == null || mPersonalDataBean?.voiceRoomNo != 0) && !isSelf) View.VISIBLE else View.GONE
            ll_live_status.visibility = View.VISIBLE
        }

        toolbar.setNavigationOnClickListener { finish() }
        personal_info_other_bottom_follow_cl.setOnClickListener(this)
        personal_info_edit_cl.setOnClickListener(this)
        personal_info_compleation_tv.setOnClickListener(this)
        personal_info_follow_cl.setOnClickListener(this)
        personal_info_fans_cl.setOnClickListener(this)
        personal_info_coins_cl.setOnClickListener(this)
        personal_info_gift_cl.setOnClickListener(this)
        personal_info_other_bottom_message_cl.setOnClickListener(this)
        personal_info_self_edit_cl.setOnClickListener(this)
        personal_info_other_bottom_ll.setOnClickListener(this)
        ll_live_status.setOnClickListener { enterLiveRoom() }
        personal_audio_room.setOnClickListener { enterAudioRoom() }

        tab_layout.setupWithViewPager(view_pager)
        // Position 1 is the moments list, which takes the id as a String, and position 0 is the
        // profile info. getCount fixes the pager at two pages.
        view_pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return when (position) {
                    1 -> {
                        UserDynamicFragment.newInstance(memberId.toString())
                    }
                    else -> UserInfoFragment.newInstance(memberId)
                }
            }

            override fun getPageTitle(position: Int) = when (position) {
                1 -> getString(R.string.moment)
                else -> getString(R.string.profile)
            }

            override fun getCount() = 2
        }

        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Page 0 restores the bottom bar for the viewer's role and hides publishing. Page 1
            // swaps one's own edit bar for the publish button, and for others hides the bottom bar
            // entirely.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        if (isSelf) {
                            personal_info_self_edit_cl.visibility = View.VISIBLE
                        } else {
                            personal_info_other_bottom_ll.visibility = View.VISIBLE
                        }
                        cl_publish_dynamic.visibility = View.GONE
                    }
                    1 -> {
                        if (isSelf) {
                            personal_info_self_edit_cl.visibility = View.GONE
                            cl_publish_dynamic.visibility = View.VISIBLE
                        } else {
                            personal_info_other_bottom_ll.visibility = View.GONE
                            cl_publish_dynamic.visibility = View.GONE
                        }
                    }
                }

            }

        })

        // A saved draft under HISTORY_EDIT_DYNAMIC reopens the editor with that draft. Without
        // one, publishing starts from the picture picker.
        cl_publish_dynamic.setOnClickListener {
            if (ClickGuard.isFastClick()) return@setOnClickListener
            analyticsReport("HomePagePublishBtnCli")
            val history = SharedPrefsUtil.getInstance().getString("HISTORY_EDIT_DYNAMIC")
            if (TextUtils.isEmpty(history)) {
                openPicturePicker(false)
                return@setOnClickListener
            }

            EditDynamicActivity.startWithHistory(this, history)
        }

        loadMemberDetail()
    }

    /**
     * Clicks are ignored until the first load has set the bean, and fast repeat clicks are dropped
     * by ClickGuard.
     */
    override fun onClick(v: View) {
        if (mPersonalDataBean == null) {
            return
        }
        if (ClickGuard.isFastClick()) {
            return
        }
        when (v.id) {
            R.id.personal_info_edit_top,
            R.id.personal_info_self_edit_cl -> UnicoEditUserActivity.launch(this)
            // The fans and follow lists are keyed by the bean's roomNo converted to Int, not by
            // memberId. A null roomNo skips the click.
            R.id.personal_info_fans_cl -> {
                if (mPersonalDataBean == null
                        || mPersonalDataBean!!.roomNo == null) {
                    return
                }
                val memberId = mPersonalDataBean!!.roomNo!!.toInt()
                UnicoPersonalInfoContactActivity.start(this, "fans", memberId)
            }

            R.id.personal_info_follow_cl -> {
                if (mPersonalDataBean == null
                        || mPersonalDataBean!!.roomNo == null) {
                    return
                }
                val memberId = mPersonalDataBean!!.roomNo!!.toInt()
                UnicoPersonalInfoContactActivity.start(this, "follow", memberId)
            }
            // The toast is built by concatenating the nickname, two string resources and the
            // member's diamondNum.
            R.id.personal_info_gift_cl -> ToastUtil.show(mPersonalDataBean!!.nickName + resources.getString(R.string.gold_toast_1) + mPersonalDataBean!!.diamondNum.toString() + resources.getString(R.string.gold_toast_2))
            R.id.personal_info_compleation_tv -> if (mPersonalDataBean != null) {
                UnicoProfileNotCompleteActivity.start(
                        this,
                        mPersonalDataBean!!.unfilledIndex,
                        mPersonalDataBean!!.nickName ?: ""
                )
            }
            // When already following, a confirm dialog is shown and only its confirm action
            // unfollows. When not following, the follow request is sent immediately.
            R.id.personal_info_other_bottom_follow_cl -> if (mPersonalDataBean!!.isFollowMember == 1) { // 取消关注
                val listener: ConfirmDialog.Listener = object : ConfirmDialog.Listener {
                    override fun onCancel(dialog: DialogInterface) {
                        dialog.dismiss()
                    }

                    override fun onConfirm(dialog: DialogInterface) {
                        unfollowMember(memberId.toString())
                    }
                }
                val content = String.format(getString(R.string.unfollow_confirm), mPersonalDataBean?.nickName ?: "")
                ConfirmDialog.create(this, listener, "", content, getString(R.string.dialog_unfollow), getString(R.string.cancel)).show()
            } else {
                followMember(memberId.toString())
            }
            // This opens a private RongIM conversation with the member's rongCloudUserId. The
            // bundle carries the member id and both block flags, each true only when equal to 1.
            R.id.personal_info_other_bottom_message_cl -> {
                Analytics.logEvent("MainPageMsgCli")
                MobclickAgent.onEvent(this, "MainPageMsgCli")
                val data = Bundle()
                data.putString("memberId", mPersonalDataBean?.id?.toString() ?: "")
                data.putBoolean("blackU2t", mPersonalDataBean != null && mPersonalDataBean!!.blackU2t == 1)
                data.putBoolean("blackT2u", mPersonalDataBean != null && mPersonalDataBean!!.blackT2u == 1)
                val rongCloudUserId = mPersonalDataBean?.rongCloudUserId ?: ""
                RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE, rongCloudUserId, mPersonalDataBean?.nickName ?: "", data)
            }
            R.id.personal_info_coins_cl,
            2131297728 -> {
                // A missing roomNo is passed on as -1.
                val target = mPersonalDataBean?.roomNo?.toInt() ?: -1
                UnicoPersonalInfoGiftActivity.launch(this, target)
            }

            R.id.personal_info_share -> {
                shareWithPermission(false)
            }
        }
    }

    /**
     * Both extras are read once on first access and stay fixed for this activity's life. A missing
     * extra gives 0.
     */
    private val type: Int by lazy { intent.getIntExtra("extra_type", 0) }

    private val memberId: Int by lazy { intent.getIntExtra("extra_member_id", 0) }

    override fun loadData() {

    }

    /**
     * Writing isFollowMember back to the bean lets the next follow click choose correctly between
     * follow and unfollow. The fans count is redrawn from the bean, so callers must change fanNum
     * before calling this.
     */
    private fun updateFollowState(isFollow: Int) {
        if (isFollow == 1) {
            mPersonalDataBean?.isFollowMember = 1
            personal_info_follow_icon.setImageResource(R.mipmap.popup_biref_btn_unfollow)
            personal_info_follow_tv.setText(R.string.unfollow)
            personal_info_follow_tv.setTextColor(Color.parseColor("#999999"))
        } else {
            mPersonalDataBean?.isFollowMember = 0
            personal_info_follow_icon.setImageResource(R.mipmap.search_icon_follow)
            personal_info_follow_tv.setText(R.string.follow)
            personal_info_follow_tv.setTextColor(Color.parseColor("#FF9E00"))
        }
        personal_info_follow_icon.visibility = View.VISIBLE
        personal_info_fans_num.text = NumberFormatter.formatCount(mPersonalDataBean?.fanNum ?: 0)
    }

    /**
     * 取消关注会员
     *
     * @param memberId 会员ID
     */
    private fun unfollowMember(memberId: String) {
        // The request binds to the activity lifecycle through RxTransformers. Only errcode 0
        // counts as success, which lowers fanNum by one locally, for example from 10 to 9, before
        // redrawing. Any other errcode shows the server msg as a toast.
        val request = ApiParams.getInstance().requestOwnerRoom(memberId, 0, "0")
        ApiManager.getInstance().apiService.cancelFollowUser(request)
                .compose(RxTransformers.bindLifecycle<ApiResult<*>>(this))
                .subscribe(object : ApiObserver<ApiResult<*>>(this) {
            override fun onSuccess(apiResult: ApiResult<*>) {
                if (apiResult.errcode == 0) {
                    logDebug("取消关注成功")
                    mPersonalDataBean!!.fanNum = mPersonalDataBean!!.fanNum - 1
                    updateFollowState(0)
                } else {
                    ToastUtil.show(apiResult.msg)
                    logDebug(apiResult.msg)
                }
            }
        })
    }

    /**
     * 关注会员
     *
     * @param memberId 会员ID
     */
    private fun followMember(memberId: String) {
        // This mirrors unfollowMember: errcode 0 raises fanNum by one, for example from 10 to 11,
        // and sets the follow state to 1. Any other errcode toasts msg.
        val request = ApiParams.getInstance().requestOwnerRoom(memberId, 0, "0")
        ApiManager.getInstance().apiService.followUser(request)
                .compose(RxTransformers.bindLifecycle<ApiResult<*>>(this))
                .subscribe(object : ApiObserver<ApiResult<*>>(this) {
            override fun onSuccess(apiResult: ApiResult<*>) {
                if (apiResult.errcode == 0) {
                    logDebug("关注成功")
                    mPersonalDataBean!!.fanNum = mPersonalDataBean!!.fanNum + 1
                    updateFollowState(1)
                } else {
                    ToastUtil.show(apiResult.msg)
                    logDebug(apiResult.msg)
                }
            }
        })

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_unico_peronal_info
    }

    /**
     * Every click listener set in initView is cleared before super.onDestroy.
     */
    override fun onDestroy() {
        toolbar.setNavigationOnClickListener(null)
        personal_info_other_bottom_follow_cl.setOnClickListener(null)
        personal_info_edit_cl.setOnClickListener(null)
        personal_info_compleation_tv.setOnClickListener(null)
        personal_info_follow_cl.setOnClickListener(null)
        personal_info_fans_cl.setOnClickListener(null)
        personal_info_coins_cl.setOnClickListener(null)
        personal_info_gift_cl.setOnClickListener(null)
        personal_info_other_bottom_message_cl.setOnClickListener(null)
        personal_info_self_edit_cl.setOnClickListener(null)
        personal_info_other_bottom_ll.setOnClickListener(null)
        ll_live_status.setOnClickListener(null)
        personal_audio_room.setOnClickListener(null)
        super.onDestroy()
    }

    /**
     * The event is sticky, so it can arrive on register even if posted earlier. When
     * broadcasterTask is false it is removed so it isn't delivered again, and an empty request is
     * submitted. When true, it is left sticky.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: ShareReportEvent) {
        if (!event.broadcasterTask) {
            EventBus.getDefault().removeStickyEvent(event)
            AppConfig.getInstance().submitEmptyRequest()
        }
    }

    /**
     * Registration only lasts from onResume to onPause, so a sticky event posted while paused is
     * delivered on the next resume.
     */
    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        if (!skipReload) {
            loadMemberDetail()
        } else {
            skipReload = false
        }
        EventBus.getDefault().register(this)

    }

    /**
     * A result with request code 102 and data hands its Path string list to the dynamic editor.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 102 && data != null) {
            val path = data.getStringArrayListExtra("Path")
            EditDynamicActivity.startWithPaths(this, path)
        }
    }

    private fun enterAudioRoom() {
        // This returns quietly when no bean has loaded yet.
        val bean = mPersonalDataBean ?: return
        val voiceRoomNo = bean.voiceRoomNo

        // A null or 0 voiceRoomNo means there is no room to enter, so the user gets a toast and
        // nothing opens.
        if (voiceRoomNo == null || voiceRoomNo == 0) {
            showMessage("room has not active")
            return
        }

        ULiveAudienceActivity.startLive(
                this,
                LiveListPageBean.LiveItemPageBean(
                        0, bean.voiceRoomNo
                        ?: 0, bean.id, bean.nickName,
                        bean.profilePicture, "", null, 1
                ),
                null, null, true
        )
    }

    /**
     * This updates blackT2u for later message clicks. An already-built shareDialog keeps the flag
     * it was created with.
     */
    override fun onBlockedByOther() {
        mPersonalDataBean?.blackT2u = 1
    }

    override fun onShareRequested() {
        shareWithPermission(false)
    }

    override fun onBlockCleared() {
        mPersonalDataBean?.blackT2u = 0
    }

    /**
     * If READ_EXTERNAL_STORAGE is granted, the picker opens. Otherwise permission is requested
     * once and this re-enters with true, so the second pass either opens the picker or stops
     * instead of asking again. The subscription is tied to the activity lifecycle.
     */
    private fun openPicturePicker(showSettingIfPermissionDenied: Boolean) {
        if (RxPermissions(this).isGranted("android.permission.READ_EXTERNAL_STORAGE")) {
            SelectPictureActivity.start(this, 0)
            return
        }

        if (showSettingIfPermissionDenied) return

        RxPermissions(this).request("android.permission.READ_EXTERNAL_STORAGE")
                .subscribe {
                    openPicturePicker(true)
                }
                .attachLifecycle(this)
    }

    private fun shareWithPermission(showSettingIfPermissionDenied: Boolean) {
        // One RxPermissions is kept for sharing and reused on later calls.
        val permissions = permissions ?: RxPermissions(this).also {
            this.permissions = it
        }

        // Sharing needs both read and write storage permissions. The popup is built and registered
        // with XPopup once, then refreshed with the bean on every share.
        if (permissions.isGranted("android.permission.READ_EXTERNAL_STORAGE") && permissions.isGranted(
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                )
        ) {
            if (sharePopup == null) {
                sharePopup = SharePopupWindow(this, getString(R.string.share_to1), 101, false)
                XPopup.Builder(this).asCustom(sharePopup!!)
            }

            sharePopup?.prepareMemberShare(mPersonalDataBean!!.toString(), mPersonalDataBean!!)
            sharePopup?.show()
            Analytics.logEvent("MyCenter_ShareCli")
            MobclickAgent.onEvent(this, "MyCenter_ShareCli")
            return
        }

        if (showSettingIfPermissionDenied) return

        // Both permissions are requested together, and the result re-enters once with true. If
        // either is still denied, that pass returns without asking again.
        permissions.request(*arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"))
                .subscribe {
                    shareWithPermission(true)
                }
                .attachLifecycle(this)
    }
}
