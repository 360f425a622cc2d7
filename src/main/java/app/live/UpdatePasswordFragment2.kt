package app.live

import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.ui.activity.PhoneLoginActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Second page of UpdatePasswordActivity: takes the new password and resets it with the phone and
 * the SMS code that page one verified. The code arrives with the sticky VerifyCodeEvent, so this
 * fragment listens from its creation on. After the reset the login screen opens with the phone
 * and the new password filled in.
 */
class UpdatePasswordFragment2 : BaseRxFragment() {

    private val viewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(SmsCodeRepository::class.java)
    }

    private var phone: String? = null
    private var code: String? = null
    private var loadingAnimation: AnimationDrawable? = null

    private val passwordWatcher = object : EmptyTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            updateNextState()
        }
    }

    fun setPhone(phone: String?) {
        this.phone = phone
        if (view != null) {
            updateNextState()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The activity removes the sticky event once it has switched pages, so the code is kept here.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: VerifyCodeEvent) {
        phone = event.phone
        code = event.code
        if (view != null) {
            updateNextState()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_update_password2
    }

    override fun initViews() {
        val password = requireView().findViewById<EditText>(R.id.et_password)
        val eye = requireView().findViewById<ImageView>(R.id.iv_eye)
        // The screen starts masked, with Next disabled until a valid password is typed.
        password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        password.typeface = Typeface.DEFAULT
        password.filters = arrayOf<InputFilter>(PasswordLengthFilter(20, activity))
        password.addTextChangedListener(passwordWatcher)
        eye.isSelected = false
        eye.setThrottleClickListener {
            // The bare password variation shows the characters; class plus variation masks them.
            if (password.inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                eye.isSelected = false
                password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                password.typeface = Typeface.DEFAULT
            } else {
                eye.isSelected = true
                password.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            password.setSelection(password.text.length)
        }
        requireView().findViewById<TextView>(R.id.tv_next).setThrottleClickListener { resetPassword() }
        updateNextState()
    }

    override fun onDestroyView() {
        requireView().findViewById<EditText>(R.id.et_password).removeTextChangedListener(passwordWatcher)
        super.onDestroyView()
    }

    private fun updateNextState() {
        val valid = PhoneValidator.isValidPhone(phone) && code != null &&
                PasswordValidator.isValid(requireView().findViewById<EditText>(R.id.et_password).text.toString())
        val next = requireView().findViewById<TextView>(R.id.tv_next)
        next.isEnabled = valid
        next.isSelected = valid
        next.isClickable = valid
    }

    private fun resetPassword() {
        val phone = phone ?: return
        val code = code ?: return
        val password = requireView().findViewById<EditText>(R.id.et_password).text.toString()
        val loadingView = requireView().findViewById<ConstraintLayout>(R.id.loading_view)
        loadingView.visibility = View.VISIBLE
        loadingAnimation = requireView().findViewById<ImageView>(R.id.check_iv).drawable as? AnimationDrawable
        loadingAnimation?.start()
        viewModel.resetPassword(phone, password, code, this) { result: ApiResult<*> ->
            loadingAnimation?.stop()
            view?.findViewById<ConstraintLayout>(R.id.loading_view)?.visibility = View.GONE
            if (result.errcode == 0) {
                // Sticky, so the login screen fills in the phone and password when it registers.
                EventBus.getDefault().postSticky(RefreshEvent("update_password_success", phone, password))
                activity?.let { PhoneLoginActivity.start(it) }
            } else {
                ToastUtil.show(result.msg)
            }
        }
    }
}
