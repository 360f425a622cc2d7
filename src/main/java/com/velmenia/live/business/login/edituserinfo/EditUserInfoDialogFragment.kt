/*
 * A full-screen dialog that collects a nickname, gender, birthday and avatar, then submits them
 * through UpdateProfileViewModel. Each input writes into a field and calls updateNextState, which
 * enables the next button once a gender is chosen and a birthday is set. Pressing next shows a
 * looping loading animation and calls updateProfile. The outcome comes back as ProfileUpdatedEvent
 * or ProfileUpdateFailedEvent on EventBus, which this fragment listens to only between onResume
 * and onPause. The type argument decides the exit path: 1 opens IndexActivity on success and posts
 * a login refresh on view destruction, and 0 finishes the host activity when exit is confirmed.
 */
package com.velmenia.live.business.login.edituserinfo

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RadioButton

import com.umeng.analytics.MobclickAgent
import com.velmenia.live.R
import com.velmenia.live.business.home.IndexActivity
import com.velmenia.live.business.live.utils.sensitive.SensitiveFilterHelper
import com.velmenia.live.core.utils.extensions.closeKeyBoard
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.UserBean
import com.velmenia.live.ui.PureBaseDialogFragment

import androidx.appcompat.app.AlertDialog
import app.live.AppConfig
import app.live.Analytics
import app.live.DateConverter
import app.live.DateUtils as DateUtils2
import app.live.ProfileUpdatedEvent
import app.live.ProfileUpdateFailedEvent
import app.live.ErrorReporter
import app.live.FileChooser
import app.live.GlideImageLoader
import app.live.UpdateProfileViewModel
import app.live.RefreshEvent
import app.live.ToastUtil
import androidx.lifecycle.ViewModelProviders

import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_user_infor_supplement.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EditUserInfoDialogFragment : PureBaseDialogFragment() {

    /**
     * Holds the checked radio button's index in rg plus one, so the first child gives 1. It stays
     * 0 until a button is checked.
     */
    private var gender: Int = 0
    /**
     * This flag and nextClicked make each guide analytics event fire at most once per fragment
     * instance.
     */
    private var avatarClicked: Boolean = false
    private var nextClicked: Boolean = false
    /**
     * Set only by the chooser's onPathSelected callback. It is sent to updateProfile and copied
     * into the shared user bean on success, and stays null if no avatar was picked.
     */
    private var avatarPath: String? = null
    private var avatarUploaded: Boolean = false
    private var genderSelected: Boolean = false
    /**
     * Holds yyyy-MM-dd text from pickBirthday or initUserInfo. Being non-empty is one of the two
     * conditions in updateNextState.
     */
    private var birthday: String = ""
    private var nickName: String = ""
    private var loadingAnim: AnimationDrawable? = null
    private val currentYear by lazy { DateUtils2.thisYear() }
    /**
     * Starts at the current time. The picker callback and pickBirthday both write into it.
     */
    private val calendar by lazy { Calendar.getInstance() }
    /**
     * Null when the fragment has no arguments, so neither the type 0 nor the type 1 branch runs.
     */
    private val type by lazy { arguments?.getInt(EXTRA_TYPE, 0) }
    private val userBean by lazy { arguments?.getParcelable<UserBean>(EXTRA_USER) }
    /**
     * Scoped to the host activity rather than to this fragment.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(UpdateProfileViewModel::class.java)
    }

    /**
     * Runs on every focus change of et_name, whether focus is gained or lost.
     */
    private val onTouchListener = View.OnFocusChangeListener { _, _ ->
        activity?.closeKeyBoard()
    }

    private val nameWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Reads et_name directly instead of s, so nickName always mirrors the field's full
            // text.
            nickName = et_name.text.toString()
            updateNextState()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // do nothing
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // do nothing
        }
    }

    /**
     * Only ACTION_UP of back is consumed, and it opens the exit prompt instead of letting the
     * dialog handle back itself.
     */
    private val keyListener = DialogInterface.OnKeyListener { _, keyCode, kv ->
        if (keyCode == KeyEvent.KEYCODE_BACK && kv.action == KeyEvent.ACTION_UP) {
            showExitHintDialog()
            true
        } else false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_user_infor_supplement, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Posts on every view destruction for type 1, whether or not the update succeeded.
        if (type == 1) {
            val event = RefreshEvent()
            event.type = TAG_LOGIN_SUCCESS
            EventBus.getDefault().post(event)
        }
        // Detaches the listeners so the view callbacks no longer reach this fragment after its
        // view is gone.
        et_name.removeTextChangedListener(nameWatcher)
        rg.setOnCheckedChangeListener(null)
        iv_icon.setOnClickListener(null)
        iv_camera.setOnClickListener(null)
        small_icon.setOnClickListener(null)
        tv_next.setOnClickListener(null)
        tx_birthday.setOnClickListener(null)
        cancel.setOnClickListener(null)
        tv_ok.setOnClickListener(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ProfileUpdatedEvent) {
        loadingAnim?.stop()
        loading_view.visibility = View.GONE
        // Only the avatar path and gender are copied into AppConfig's user bean. The nickname and
        // birthday are not.
        avatarPath?.let { AppConfig.getInstance().userBean.profilePicture = it }
        AppConfig.getInstance().userBean.gender = gender
        if (type == 1) {
            startActivity(Intent(activity, IndexActivity::class.java))
        }
        dismiss()
    }

    override fun onPause() {
        super.onPause()
        // Events posted while the fragment is paused are not delivered here, so the loading view
        // can stay visible until some later event arrives.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        et_name.onFocusChangeListener = onTouchListener
        et_name.addTextChangedListener(nameWatcher)
        // Opens on today's month and day, 18 years back; if the current year is Y, the picker
        // shows Y-18. Each change is written into calendar, using Calendar's 0-based months.
        dpPicker.init(
            calendar.get(Calendar.YEAR) - 18,
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ) { _, year, month, dayOfMonth -> calendar.set(year, month, dayOfMonth) }
        // Keeps the picker's inner text fields from taking focus and raising the keyboard.
        dpPicker.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        initListener()
        // Runs after initListener so that setText in initUserInfo passes through nameWatcher and
        // fills nickName.
        initUserInfo()
        dialog?.setOnKeyListener(keyListener)
    }

    override fun applyWindowStyle(win: Window) {
        win.setWindowAnimations(R.style.BaseDialog_SlideInTop)
        win.decorView.setPadding(0, 0, 0, 0)
        val lp = win.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        win.attributes = lp
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ProfileUpdateFailedEvent) {
        loadingAnim?.stop()
        loading_view.visibility = View.GONE
    }

    private fun checkGender(radioButton: RadioButton) {
        radioButton.isChecked = true
        // The gender comes from position, not id. The button at index 1 gives gender 2.
        val gender = rg.indexOfChild(radioButton) + 1
        this.gender = gender
        genderSelected = true
        updateNextState()
        val item = when (gender) {
            1 -> "男"
            2 -> "女"
            else -> "保密"
        }
        Analytics.logEventFull("GuideGenderCli", "", gender.toString(), "0保密、1男、2女")
        MobclickAgent.onEvent(activity, "GuideGenderCli", item)
    }

    private fun initListener() {
        // Only rb1 and rb2 are handled. Any other checked id is ignored.
        rg.setOnCheckedChangeListener { radioGroup, optionId ->
            when (optionId) {
                R.id.rb1 -> checkGender(radioGroup.findViewById<View>(optionId) as RadioButton)
                R.id.rb2 -> checkGender(radioGroup.findViewById<View>(optionId) as RadioButton)
            }
        }

        iv_icon.setThrottleClickListener { onAvatarClick() }
        iv_camera.setThrottleClickListener { onAvatarClick() }
        small_icon.setThrottleClickListener { onAvatarClick() }

        tv_next.setThrottleClickListener {
            if (!genderSelected) {
                ToastUtil.show(R.string.txt_square_dialog_select_sex_tip)
                return@setThrottleClickListener
            }

            if (!nextClicked) {
                nextClicked = true
                Analytics.logEventFull("GuideNextBtnCli", "", "", "")
                MobclickAgent.onEvent(activity, "GuideNextBtnCli")
            }
            // Stays null if the birthday text fails to parse, and is then sent to updateProfile as
            // null.
            var birthdayText: String? = null
            try {
                birthdayText = DateConverter.dateToStamp(tx_birthday.text.toString())
                ErrorReporter.log("brithTxt----dateToStamp--${birthdayText!!}")
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            loading_view.visibility = View.VISIBLE
            // The image's drawable must be an AnimationDrawable. If it is null, the loading view
            // shows without animation.
            loadingAnim = check_iv.drawable as AnimationDrawable?
            loadingAnim?.start()
            // The nickname passes through the sensitive-word filter before it is sent, while
            // nickName itself keeps the raw text.
            val name = SensitiveFilterHelper.filterText(nickName)
            viewModel.updateProfile(name, avatarPath, gender, null, birthdayText, null)
        }

        tx_birthday.setThrottleClickListener { birthday_con.visibility = View.VISIBLE }

        cancel.setThrottleClickListener { birthday_con.visibility = View.GONE }

        // Commits the picker's date to the birthday label and closes the panel. cancel closes it
        // without changing anything.
        tv_ok.setThrottleClickListener {
            tx_birthday.text = pickBirthday()
            birthday_con.visibility = View.GONE
        }
    }

    private fun initUserInfo() {
        val user = userBean
        if (user != null) {
            // Only shows the existing picture. avatarPath stays null, so the old picture is not
            // sent again.
            user.profilePicture?.let { GlideImageLoader.loadImage(it, iv_icon) }
            et_name.setText(user.nickName ?: "")
            // The bean's gender does not preset the radio group, so genderSelected stays false
            // until the user checks a button.
            if (user.gender == 0) {
                genderSelected = false
            }
            if (TextUtils.isEmpty(user.birthday)) {
                tx_birthday.text = ""
            } else {
                // The birthday is parsed with toLong as a millisecond value, so non-numeric text
                // throws NumberFormatException.
                tx_birthday.text = DateUtils2.formatDate(user.birthday?.toLong() ?: 0L, "yyyy-MM-dd")
                birthday = tx_birthday.text.toString()
            }
            updateNextState()
        }
    }

    private fun updateNextState() {
        // The nickname and avatar do not take part in this rule.
        tv_next.isEnabled = genderSelected && !TextUtils.isEmpty(birthday)
    }

    private fun pickBirthday(): String {
        // Reads the picker directly, so the date matches what is shown even if the change callback
        // missed an edit.
        calendar.set(dpPicker.year, dpPicker.month, dpPicker.dayOfMonth)
        // Adds one to Calendar's 0-based month. Picker values 2000, 0, 5 format as 2000-01-05.
        birthday = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
        updateNextState()
        return birthday
    }

    private fun onAvatarClick() {
        if (!avatarClicked) {
            avatarClicked = true
            Analytics.logEventFull("GuideAvatarCli", "", "", "")
            MobclickAgent.onEvent(activity, "GuideAvatarCli")
        }
        pickAvatar()
    }

    private fun pickAvatar() {
        // Does nothing if the fragment is detached from its activity.
        val act = activity ?: return
        val fm = act.supportFragmentManager ?: return
        val chooser = FileChooser.create(fm, act, object : FileChooser.FileChooserCallback {
            // Loads the chosen file into iv_icon as a preview. Only onPathSelected sets the path
            // that gets sent.
            override fun onFileSelected(file: File) {
                avatarUploaded = true
                updateNextState()
                GlideImageLoader.loadFile(file, this@EditUserInfoDialogFragment.iv_icon)
            }

            override fun onPathSelected(path: String) {
                avatarPath = path
                avatarUploaded = true
                updateNextState()
            }
        }, this)
        chooser.start()
    }

    private fun showExitHintDialog() {
        val context = context ?: return
        val builder = AlertDialog.Builder(context)
        builder.setMessage(getString(R.string.tips_exit_app))
        builder.setNegativeButton(getString(R.string.cancel), EmptyClickListener)
        // Any type dismisses the dialog. Only type 0 also finishes the host activity.
        builder.setPositiveButton(getString(R.string.confirm)) { _, _ ->
            when (type) {
                0 -> activity?.finish()
            }
            dismiss()
        }
        builder.show()
    }

    /**
     * Gives the cancel button a listener that does nothing, so pressing it only closes the alert.
     */
    private object EmptyClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            //do nothing
        }
    }

    companion object Factory {
        const val EXTRA_TYPE = "extra_edit_type"
        const val EXTRA_USER = "extra_edit_user"
        const val TAG_LOGIN_SUCCESS = "LOGIN_SUCCESS"

        /**
         * Packs type and bean into the arguments, which the lazy fields read. The bean may be
         * null, in which case initUserInfo leaves the form empty.
         */
        fun newInstance(type: Int, bean: UserBean?): EditUserInfoDialogFragment {
            val f = EditUserInfoDialogFragment()
            val arg = Bundle()
            arg.putInt(EXTRA_TYPE, type)
            arg.putParcelable(EXTRA_USER, bean)
            f.arguments = arg
            return f
        }
    }
}
