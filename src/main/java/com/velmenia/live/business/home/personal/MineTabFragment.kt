/*
 * Shows the signed-in user's profile tab and sends taps on it to other screens. The tab covers the
 * avatar and its frame, VIP badges, a gender or age tag, the zodiac icon, the counts and the
 * level. bindUserInfo fills the header views from a UserBean and keeps that bean in the user
 * field. It runs on each onResume with AppConfig's user, and again whenever a UserRefreshedEvent
 * arrives on the main thread. onViewCreated wires most views to onClick, which usually records an
 * analytics event and starts an activity, while a few rows get their own throttled lambdas;
 * onDestroyView detaches click listeners again. The certification row either shows a confirm
 * dialog, built with the two listener classes, or opens a certification or withdraw web page,
 * depending on signFlag and realNameStatus.
 */
package com.velmenia.live.business.home.personal

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.makeramen.roundedimageview.RoundedImageView
import com.ruffian.library.widget.RTextView
import com.velmenia.live.R
import com.velmenia.live.business.contact.ContactActivity
import com.velmenia.live.business.home.personal.bind.BindSocialActivity
import com.velmenia.live.business.home.secret.pic.MinePrivatePicListActivity
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity
import com.velmenia.live.business.task.user.UserTaskActivity
import com.velmenia.live.business.wallet.main.WalletActivity
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.getScaledDrawable
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.UserBean
import com.velmenia.live.ui.activity.EquipmentActivity
import com.velmenia.live.ui.activity.GiftRankActivity
import com.velmenia.live.ui.activity.SettingActivity
import com.velmenia.live.ui.activity.ShoppingActivity
import com.velmenia.live.ui.activity.UserLevelActivity
import com.velmenia.live.ui.activity.VipActivity
import com.velmenia.live.ui.activity.WebJSActivity
import app.live.AgeCalculator
import app.live.ApiConfig
import androidx.appcompat.app.AlertDialog
import app.live.AppConfig
import app.live.BaseRxFragment
import app.live.DateUtils
import app.live.FeedbackMailer
import app.live.GlideImageLoader
import app.live.AppLogger
import app.live.NumberFormatter
import app.live.RefreshEvent
import app.live.TextSpanFormatter
import app.live.UserRefreshedEvent
import app.live.VipBadgeHelper
import app.live.ViewHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineTabFragment : BaseRxFragment(), View.OnClickListener {

    /**
     * Builds a two-button confirm dialog and does nothing when the fragment has no context. Cancel
     * is wired to CancelClickListener, which only lets the dialog close. Confirm is wired to
     * CertificationClickListener, which opens the certification page with this same context.
     */
    fun showCertificationDialog() {
        context?.let {
            val builder = AlertDialog.Builder(it)
            builder.setTitle(getString(R.string.txt_certification_title))
            builder.setMessage(getString(R.string.txt_certification_message))
            builder.setNegativeButton(getString(R.string.txt_certification_cancel), CancelClickListener)
            builder.setPositiveButton(getString(R.string.txt_certification_confim), CertificationClickListener(it))
            builder.show()
        }
    }

    /**
     * Last user passed to bindUserInfo; read only by the avatar click branch in onClick.
     */
    private var user: UserBean? = null

    /**
     * Writes the user's data into the inflated layout and remembers the bean in user. It calls
     * requireView throughout, so it throws IllegalStateException when no view exists. onResume and
     * the UserRefreshedEvent handler are its callers here.
     */
    fun bindUserInfo(user: UserBean) {
        this.user = user
        // The red point is updated first; that method looks up its view null-safely, unlike the
        // rest of this one.
        updateMissionRedPoint(user)
        if (user.signFlag?.contains("1") == true){
            requireView().findViewById<ConstraintLayout>(R.id.cl_cer).visibility = View.GONE
        }else{
            requireView().findViewById<ConstraintLayout>(R.id.cl_cer).visibility = View.GONE
        }

        // The profile picture goes into the round avatar through the loadImage extension.
        requireView().findViewById<RoundedImageView>(R.id.iv_head).loadImage(user.profilePicture)
        //头像框
        if (!TextUtils.isEmpty(user.headframeUrl)){
            // With a frame URL, the plain shadow is hidden at once, while the frame view is shown
            // only after Glide delivers the image. If the load fails, the frame view keeps
            // whatever visibility it had before.
            requireView().findViewById<ImageView>(R.id.iv_shadow).visibility = View.INVISIBLE
            Glide.with(requireView().findViewById<ImageView>(R.id.iv_avatar_frame)).load(user.headframeUrl).addListener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    // Returning false lets Glide carry on with its default failure handling for
                    // the target.
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    requireView().findViewById<ImageView>(R.id.iv_avatar_frame).visibility = View.VISIBLE
                    // Returning false means Glide still puts the drawable into the target itself;
                    // this listener only adds the visibility change.
                    return false
                }
            }).into(requireView().findViewById(R.id.iv_avatar_frame))
        }else{
            // No frame: the image from an earlier bind is cleared so that frame cannot show again,
            // the frame view is hidden and the shadow is brought back.
            requireView().findViewById<ImageView>(R.id.iv_avatar_frame).setImageBitmap(null)
            requireView().findViewById<ImageView>(R.id.iv_avatar_frame).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.iv_shadow).visibility = View.VISIBLE
        }

        // The badge icon, the nameplate and the name color below are all derived from vipLevel.
        VipBadgeHelper.setVipSmallIcon(user.vipLevel, requireView().findViewById(R.id.im_brand))
        VipBadgeHelper.setNameplate(user.vipLevel, requireView().findViewById(R.id.tv_nameplate))
        requireView().findViewById<TextView>(R.id.tv_member_name).run {
            text = user.nickName
            // Passes #333333 as the default color to VipBadgeHelper. Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            setTextColor(Color.parseColor(VipBadgeHelper.getVipColorHex(user.vipLevel, true, "#333333")))
        }

        // Each known gender shows either a gender icon when there is no birthday or an age badge
        // on a gender-specific background when there is one, never both. Gender values other than
        // 0, 1 and 2 touch neither view, so both keep their state from an earlier bind.
        when(user.gender){
            //secret
            0 -> {
                // TextUtils.isEmpty is true for null as well, so the birthday!! in the else branch
                // is only reached with a non-null string.
                if (TextUtils.isEmpty(user.birthday)){
                    requireView().findViewById<ImageView>(R.id.personal_info_sex_iv).setImageResource(R.mipmap.popup_biref_icon_secret)
                    requireView().findViewById<ImageView>(R.id.personal_info_sex_iv).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.personal_info_sex_tv).visibility = View.GONE
                }else{
                    requireView().findViewById<TextView>(R.id.personal_info_sex_tv).background = getScaledDrawable(R.mipmap.new_secrete_bg)
                    // Birthday must be a numeric string: toLong throws NumberFormatException
                    // otherwise, and the resulting Long is what AgeCalculator turns into the age
                    // shown.
                    requireView().findViewById<TextView>(R.id.personal_info_sex_tv).text =AgeCalculator.calculateAge(user.birthday!!.toLong()).toString()
                    requireView().findViewById<ImageView>(R.id.personal_info_sex_iv).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.personal_info_sex_tv).visibility = View.VISIBLE
                }
            }
            //male
            1 -> {
                if (TextUtils.isEmpty(user.birthday)){
                    requireView().findViewById<ImageView>(R.id.personal_info_sex_iv).setImageResource(R.mipmap.popup_biref_icon_boy)
                    requireView().findViewById<ImageView>(R.id.personal_info_sex_iv).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.personal_info_sex_tv).visibility = View.GONE
                }else{
                    requireView().findViewById<TextView>(R.id.personal_info_sex_tv).background = getScaledDrawable(R.mipmap.new_man_bg)
                    requireView().findViewById<TextView>(R.id.personal_info_sex_tv).text =AgeCalculator.calculateAge(user.birthday!!.toLong()).toString()
                    requireView().findViewById<ImageView>(R.id.personal_info_sex_iv).visibility =View.GONE
                    requireView().findViewById<TextView>(R.id.personal_info_sex_tv).visibility = View.VISIBLE
                }
            }
            //female
            2 -> {
                if (TextUtils.isEmpty(user.birthday)){
                    requireView().findViewById<ImageView>(R.id.personal_info_sex_iv).setImageResource(R.mipmap.popup_biref_icon_girl)
                    requireView().findViewById<ImageView>(R.id.personal_info_sex_iv).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.personal_info_sex_tv).visibility = View.GONE
                }else{
                    requireView().findViewById<TextView>(R.id.personal_info_sex_tv).background = getScaledDrawable(R.mipmap.new_woman_bg)
                    requireView().findViewById<TextView>(R.id.personal_info_sex_tv).text = AgeCalculator.calculateAge(user.birthday!!.toLong()).toString()
                    requireView().findViewById<ImageView>(R.id.personal_info_sex_iv).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.personal_info_sex_tv).visibility = View.VISIBLE
                }
            }
        }

        // The zodiac icon follows the same birthday rule: it is shown with the sign's icon when a
        // birthday is present and removed from layout when it is empty.
        if (!TextUtils.isEmpty(user.birthday)){
            requireView().findViewById<ImageView>(R.id.mine_constellation_iv).visibility = View.VISIBLE
            GlideImageLoader.loadResource(DateUtils.getZodiacIcon(user.birthday!!.toLong()), requireView().findViewById(R.id.mine_constellation_iv))
        } else {
            requireView().findViewById<ImageView>(R.id.mine_constellation_iv).visibility = View.GONE
        }

        // Fills the id_ format string with roomNo rendered as text; for example, a roomNo of 1024
        // puts "1024" in place of the placeholder.
        requireView().findViewById<TextView>(R.id.tv_member_id).text = String.format(getString(R.string.id_), "${user.roomNo}")
        // Each count is first shortened by NumberFormatter, then combined with its label into one
        // spanned text.
        requireView().findViewById<TextView>(R.id.tv_following).text = TextSpanFormatter.buildSpan(NumberFormatter.formatCount(user.followNum), getString(R.string.following))
        requireView().findViewById<TextView>(R.id.tv_fans).text = TextSpanFormatter.buildSpan(NumberFormatter.formatCount(user.fanNum), getString(R.string.fans))
        requireView().findViewById<TextView>(R.id.tv_friends).text = TextSpanFormatter.buildSpan(NumberFormatter.formatCount(user.friendNum), getString(R.string.friends))
        // The level number and its background both come from memberLevel.
        requireView().findViewById<TextView>(R.id.tv_level).text = user.memberLevel.toString()
        requireView().findViewById<TextView>(R.id.tv_level).setBackgroundResource(VipBadgeHelper.getLevelBackgroundRes(user.memberLevel))
    }

    /**
     * Shows the task red point only when missionGiftFlag is exactly 1; 0, 2 or any other value
     * hides it. Because it uses view?., a call made while no view exists does nothing instead of
     * throwing.
     */
    fun updateMissionRedPoint(user: UserBean){
        AppLogger.log("用户任务小红点 ${user.missionGiftFlag} $user")
        if (user.missionGiftFlag == 1) {
            view?.findViewById<RTextView>(R.id.mine_top_function_user_task_red_point)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<RTextView>(R.id.mine_top_function_user_task_red_point)?.visibility = View.GONE
        }
    }

    /**
     * Routes clicks from the views registered in onViewCreated; the four rows given throttled
     * lambdas there never reach this method. Most branches log an analytics event, then start a
     * screen only while the fragment is attached to an activity.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // ContactActivity receives a list index: 1 here for following, 0 for friends and 2 for
            // fans.
            R.id.tv_following -> {
                analyticsReport("MePageFollowCli")
                activity?.let { ContactActivity.start(it, 1) }
            }
            R.id.tv_friends -> {
                analyticsReport("MePageFollowCli")
                activity?.let { ContactActivity.start(it, 0) }
            }
            R.id.tv_fans -> {
                analyticsReport("MePageFansCli")
                activity?.let { ContactActivity.start(it, 2) }
            }
            R.id.cl_wallet -> {
                analyticsReport("WalletCli")
                activity?.let { WalletActivity.start(it) }
            }
            R.id.cl_user_task -> {
                analyticsReport("TaskBtnCli")
                // The one branch that starts its screen from context rather than activity.
                context?.let { UserTaskActivity.start(it) }
            }
            R.id.cl_level -> {
                analyticsReport("LevelCli")
                activity?.let { UserLevelActivity.start(it) }
            }
            R.id.cl_rank -> {
                // The only analytics call in this method that also passes the context.
                analyticsReport("RankingBtnCli",context)
                activity?.let { GiftRankActivity.start(it) }
            }
            R.id.mine_top_function_noble_iv -> {
                activity?.let { VipActivity.start(it) }
            }
            R.id.iv_setting -> {
                analyticsReport("SettingsCli")
                activity?.let { SettingActivity.start(it) }
            }
            R.id.cl_feedback -> {
                activity?.let { FeedbackMailer.sendFeedback(it) }
            }
            R.id.cl_shopping -> {
                analyticsReport("MallBtnCli")
                activity?.let { ShoppingActivity.start(it) }
            }
            R.id.cl_equi -> {
                analyticsReport("EquipBtnCli")
                activity?.let { EquipmentActivity.start(it) }
            }
            // Three-way split on the current user from getUser, which is read again for each
            // check. A signFlag other than "1" with realNameStatus 0 or 3 asks first through the
            // dialog. A signFlag other than "1" with status 1 goes straight to certification.
            // Anything else opens the withdraw page; for example, signFlag "1" with any status, or
            // signFlag "0" with status 2.
            R.id.cl_cer -> {
                //出金/申请实名认证链接分流
                if ((getUser().signFlag != "1")&&(getUser().realNameStatus == 0 || getUser().realNameStatus == 3)){
                    showCertificationDialog()
                }else if ((getUser().signFlag != "1")&&(getUser().realNameStatus == 1)){
                    activity?.let { WebJSActivity.start(it, ApiConfig.certificationUrl,"Certification") }
                }else{
                    activity?.let { WebJSActivity.start(it, ApiConfig.withdrawUrl, "Withdraw") }
                }
            }
            // Uses the user that bindUserInfo last showed, falling back to id 0 before any. The
            // name area below uses the id from AppConfig instead.
            R.id.iv_avatar_frame,R.id.iv_head,R.id.iv_shadow -> {
                activity?.let { UnicoPersonalInfoActivity.start(it,
                        user?.id?:0)}
            }
            R.id.mine_head_name_cl -> {
                activity?.let { UnicoPersonalInfoActivity.start(it,
                        AppConfig.getInstance().userBean.id)}
            }
        }
    }

    override fun initViews() {

    }

    override fun shouldPageTrack(): Boolean {
        return true
    }

    /**
     * Rebinds on every resume from AppConfig's user, so changes made in screens opened from this
     * tab appear on return; nothing is bound while that user is null.
     */
    override fun onResume() {
        super.onResume()
        AppConfig.getInstance().userBean?.let { bindUserInfo(it) }
    }

    /**
     * Clears the click listeners of the listed views so they stop pointing into this fragment, and
     * does so before handing over to the base class teardown.
     */
    override fun onDestroyView() {
        requireView().findViewById<TextView>(R.id.tv_friends).setOnClickListener(null)
        requireView().findViewById<TextView>(R.id.tv_following).setOnClickListener(null)
        requireView().findViewById<TextView>(R.id.tv_fans).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.cl_wallet).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.cl_level).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.mine_top_function_noble_iv).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.iv_setting).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.cl_feedback).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.cl_shopping).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.cl_equi).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.cl_user_task).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.mine_head_name_cl).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.cl_rank).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.cl_cer).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.cl_finance_level).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.cl_upload_pic).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.cl_upload_video).setOnClickListener(null)
        super.onDestroyView()
    }

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun usesEventBus(): Boolean = true

    /**
     * Rebinds as soon as a refreshed user is posted; MAIN mode delivers the event on the UI
     * thread, where the view updates in bindUserInfo have to run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserRefreshedEvent) {
        bindUserInfo(event.user)
    }

    /**
     * Sticky events stay in EventBus until removed, so one posted before this fragment subscribed
     * still arrives here. A "buy_vip" event is only consumed, by removing it so that later
     * subscriptions don't receive it again; events of other types are left in place.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent) {
        when (event.type) {
            "buy_vip" -> {
                EventBus.getDefault().removeStickyEvent(event)
            }
        }
    }

    /**
     * Registers this fragment as click listener for the views that onClick handles, including all
     * three avatar views, and gives four rows their own throttled lambdas.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewHelper.setUpView(view)

        requireView().findViewById<TextView>(R.id.tv_friends).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_following).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_fans).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cl_wallet).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cl_rank).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cl_level).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.mine_top_function_noble_iv).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_setting).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cl_feedback).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cl_shopping).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cl_equi).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cl_user_task).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.mine_head_name_cl).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cl_cer).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_avatar_frame).setOnClickListener(this)
        requireView().findViewById<RoundedImageView>(R.id.iv_head).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_shadow).setOnClickListener(this)
        // Starts from the clicked view's context rather than activity, so this row has no
        // attached-activity check.
        requireView().findViewById<ConstraintLayout>(R.id.cl_finance_level).setThrottleClickListener {
            WebJSActivity.start(it.context, ApiConfig.financialLevelUrl, getString(R.string.financial_level))
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_upload_pic).setThrottleClickListener {
            // Reads the current user's id at click time, not the id of the user stored by
            // bindUserInfo.
            activity?.let { ac -> MinePrivatePicListActivity.startWithMemberId(ac,getUser().id) }
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_upload_video).setThrottleClickListener {
        }
        // Opens the social binding screen only while the fragment is attached to an activity.
        requireView().findViewById<ConstraintLayout>(R.id.cl_bind_social).setThrottleClickListener {
            activity?.let { ac -> BindSocialActivity.start(ac) }
        }
    }
}
