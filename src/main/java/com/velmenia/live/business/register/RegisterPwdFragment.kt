/*
 * Takes the phone number and verification code handed in through the arguments, has the user type
 * a password, then either resets the password or registers through a view model shared with the
 * host activity. The text watcher enables the next button only while both the phone and the typed
 * password pass their validators. The eye icon switches the field between masked and visible text.
 * A tap on next shows a looping loading animation, calls the view model, and hides the animation
 * again in the result callback before acting on success or showing the error message.
 */
package com.velmenia.live.business.register

import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import app.live.AppConfig
import app.live.DelayedLoadFragment
import app.live.EmptyTextWatcher
import app.live.LoginEvent
import app.live.PasswordLengthFilter
import app.live.PasswordValidator
import app.live.PhoneValidator
import app.live.SmsCodeRepository
import app.live.SessionManager
import app.live.ToastUtil
import app.live.TrackingService
import app.live.SharedPrefsUtil
import com.velmenia.live.R
import com.velmenia.live.business.login.edituserinfo.EditUserInfoDialogFragment
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.LoginBean
import com.velmenia.live.ui.activity.BindActivity
import org.greenrobot.eventbus.EventBus

class RegisterPwdFragment : DelayedLoadFragment() {

    /**
     * Scoped to the activity, not the fragment, so every fragment of the same activity that asks
     * for this class gets the same instance.
     */
    private val registViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(SmsCodeRepository::class.java)
    }
    private val phone by lazy { arguments?.getString("phone") }
    private val code by lazy { arguments?.getString("code") }
    /**
     * getInt returns 0 for a missing key, so a null type from newInstance reads back as 0 and
     * takes the register branch; it is null only when there are no arguments at all.
     */
    private val type by lazy { arguments?.getInt("type") }

    /**
     * Kept between the click that starts it and the result callback that stops it.
     */
    private var loadingAnimation: AnimationDrawable? = null


    companion object Factory {
        fun newInstance(phone: String, code: String, type:Int?): RegisterPwdFragment {
            val instance = RegisterPwdFragment()
            val bundle = Bundle()
            bundle.putString("phone", phone)
            bundle.putString("code", code)
            // With a null type the key is left out of the bundle.
            type?.apply { bundle.putInt("type", this) }
            instance.arguments = bundle
            return instance
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_create_password, container, false)
    }

    /**
     * Held as a field so that onDestroyView can remove the same instance that initialViews added.
     */
    private val passwordWatcher = object : EmptyTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            // The button's clickable, selected and enabled flags all take the same result, so they
            // stay in step with each other.
            requireView().findViewById<TextView>(R.id.tv_next).isClickable = PhoneValidator.isValidPhone(phone) && PasswordValidator.isValid(requireView().findViewById<EditText>(R.id.et_password).text.toString())
            requireView().findViewById<TextView>(R.id.tv_next).isSelected = PhoneValidator.isValidPhone(phone) && PasswordValidator.isValid(requireView().findViewById<EditText>(R.id.et_password).text.toString())
            requireView().findViewById<TextView>(R.id.tv_next).isEnabled = PhoneValidator.isValidPhone(phone) && PasswordValidator.isValid(requireView().findViewById<EditText>(R.id.et_password).text.toString())
        }
    }


    override fun onDestroyView() {
        // This runs before super.onDestroyView, while requireView still works; a watcher left
        // attached would call requireView after the view is gone.
        requireView().findViewById<EditText>(R.id.et_password).removeTextChangedListener(passwordWatcher)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialViews()
    }

    fun initialViews() {
        requireView().findViewById<ImageView>(R.id.iv_eye).setThrottleClickListener {
            // The password variation without the text class shows the characters in plain text
            if (requireView().findViewById<EditText>(R.id.et_password).inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                requireView().findViewById<ImageView>(R.id.iv_eye).isSelected = false
                requireView().findViewById<ImageView>(R.id.imageView2).isSelected = false
                requireView().findViewById<EditText>(R.id.et_password).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                requireView().findViewById<EditText>(R.id.et_password).typeface = Typeface.DEFAULT
            } else {
                requireView().findViewById<ImageView>(R.id.iv_eye).isSelected = true
                requireView().findViewById<ImageView>(R.id.imageView2).isSelected = true
                requireView().findViewById<EditText>(R.id.et_password).inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        }
        // Starting state: masked with the text class, both icons unselected, and next disabled
        // until the watcher sees valid input.
        requireView().findViewById<EditText>(R.id.et_password).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        requireView().findViewById<ImageView>(R.id.iv_eye).isSelected = false
        requireView().findViewById<ImageView>(R.id.imageView2).isSelected = false
        requireView().findViewById<TextView>(R.id.tv_next).isClickable = false
        requireView().findViewById<TextView>(R.id.tv_next).isEnabled = false
        requireView().findViewById<EditText>(R.id.et_password).typeface = Typeface.DEFAULT
        // Replaces any filters set in the layout with this single one, built from 20 and the
        // activity.
        requireView().findViewById<EditText>(R.id.et_password).filters = arrayOf<InputFilter>(PasswordLengthFilter(20, activity))
        requireView().findViewById<EditText>(R.id.et_password).addTextChangedListener(passwordWatcher)
        requireView().findViewById<TextView>(R.id.tv_next).setThrottleClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.loading_view).visibility = View.VISIBLE
            // The safe cast leaves the field null when the drawable is not an AnimationDrawable,
            // so start and stop do nothing.
            loadingAnimation = (requireView().findViewById<ImageView>(R.id.check_iv).drawable as? AnimationDrawable)
            loadingAnimation?.start()

            // With type 1 the password is reset for an existing account; any other value, 0
            // included, registers a new account.
            if (type == 1){
                // newInstance always stores phone and code, so the non-null assertions hold for
                // fragments created through it.
                registViewModel.resetPassword(phone!!, requireView().findViewById<EditText>(R.id.et_password).text.toString(), code!!, this) { result: ApiResult<*> ->
                    loadingAnimation?.stop()
                    requireView().findViewById<ConstraintLayout>(R.id.loading_view).visibility = View.GONE
                    if (result.errcode == 0) {
                        AppConfig.getInstance().userBean.phone = phone
                        // When the fragment is no longer attached, the callback returns here, so
                        // nothing is started and the activity is not finished.
                        BindActivity.start(activity ?: return@resetPassword)
                        activity?.finish()
                    } else {
                        ToastUtil.show(result.msg)
                    }
                }
            }else{
                registViewModel.register2(phone!!, requireView().findViewById<EditText>(R.id.et_password).text.toString(), code!!, this) { result: ApiResult<LoginBean> ->
                    loadingAnimation?.stop()
                    requireView().findViewById<ConstraintLayout>(R.id.loading_view).visibility = View.GONE
                    if (result.errcode == 0) {
                        // On success the steps run in order: save the timestamp, save the session,
                        // set the tracking user id, post the login event, and then open the
                        // profile dialog, while the activity stays open.
                        SharedPrefsUtil.getInstance().putLong("bindTips", System.currentTimeMillis())
                        SessionManager.saveLogin(result.data)
                        TrackingService.setUserId(result.data.id.toString())
                        // The event is posted as sticky, so subscribers that register after this
                        // point still receive it.
                        EventBus.getDefault().postSticky(LoginEvent())
                        EditUserInfoDialogFragment.newInstance(1, null).show(activity?.supportFragmentManager)
                    } else {
                        ToastUtil.show(result.msg)
                    }
                }
            }
        }
    }
}
