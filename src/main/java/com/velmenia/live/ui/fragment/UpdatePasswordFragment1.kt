/*
 * Lets the user confirm a phone number by an SMS code, taking the number from the fragment
 * arguments. Text watchers on the phone and code fields recompute which buttons are active. The
 * get-code button asks the server to send a code, then runs a countdown that keeps it disabled.
 * The next button checks the code with the server behind a loading animation and, on success,
 * posts events carrying the phone and code. The shared flags `verifyCode` and `countingDown` link
 * the watchers, the countdown and the button states.
 */
package com.velmenia.live.ui.fragment

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.live.AccountMapper
import app.live.ApiManager
import app.live.ApiObserver
import live.ApiParams
import app.live.AppConfig
import app.live.BaseRxFragment
import app.live.ButtonTouchListener
import app.live.CodeValidator
import io.reactivex.disposables.Disposable
import app.live.EmptyTextWatcher
import io.reactivex.android.schedulers.AndroidSchedulers
import app.live.PhoneValidator
import app.live.RefreshEvent
import io.reactivex.Flowable
import app.live.RxTransformers
import app.live.StringUtils
import app.live.ToastUtil
import app.live.VerifyCodeEvent
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.ui.activity.ChooseCountryActivity
import kotlinx.android.synthetic.main.fragment_update_password1.*
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class UpdatePasswordFragment1 : BaseRxFragment() {

    companion object {

        /**
         * Only this factory stores the phone under the key that `phone` reads, so creating the
         * fragment any other way makes the first read of `phone` throw.
         */
        fun newInstance(phone: String): UpdatePasswordFragment1 {
            val fragment = UpdatePasswordFragment1()
            val bundle = Bundle()
            bundle.putString("extra_update_phone", phone)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val phone by lazy { arguments?.getString("extra_update_phone")!! }

    private var timerDisposable: Disposable? = null

    /**
     * Set true when the countdown subscribes and false in `resetGetCodeButton`; `updatePhoneState`
     * keeps the get-code button off while it is true.
     */
    var countingDown = false

    /**
     * Stays null until the code field is first edited, so the next button stays inactive until
     * then.
     */
    private var verifyCode: String? = null

    private var loadingAnimation: AnimationDrawable? = null

    private val phoneWatcher = object : EmptyTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            updatePhoneState(et_phone.text.toString())
        }
    }
    private val codeWatcher = object : EmptyTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            verifyCode = et_code.text.toString()
            // Validity here is judged on the argument `phone`, not on the current text of
            // `et_phone`.
            tv_next.isClickable = PhoneValidator.isValidPhone(phone) && CodeValidator.isValid(verifyCode)
            tv_next.isSelected = PhoneValidator.isValidPhone(phone) && CodeValidator.isValid(verifyCode)
            tv_next.isEnabled = PhoneValidator.isValidPhone(phone) && CodeValidator.isValid(verifyCode)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_update_password1
    }

    override fun shouldPageTrack(): Boolean {
        return true
    }

    override fun initViews() {
        showKeyboard(et_code)
        if (StringUtils.isNotEmpty(phone)) {
            et_phone.setText(phone)
        }
        tv_next.setOnTouchListener(ButtonTouchListener())
        // Both buttons start disabled; `initData` and the watchers turn them on once the inputs
        // are valid.
        tv_next.isEnabled = false
        tv_get_code.isEnabled = false
        tv_country.setOnClickListener { _onCountryClick(it) }
        iv_choose_country.setOnClickListener { _onCountryClick(it) }
        textView7.setOnClickListener { _onCountryClick(it) }
        et_phone.addTextChangedListener(phoneWatcher)
        et_code.addTextChangedListener(codeWatcher)
        initClickEvents()
    }

    override fun onDestroyView() {
        tv_country.setOnClickListener(null)
        iv_choose_country.setOnClickListener(null)
        textView7.setOnClickListener(null)
        et_phone.removeTextChangedListener(phoneWatcher)
        et_code.removeTextChangedListener(codeWatcher)
        // Cancels any running countdown, so no tick writes to the views after they are destroyed.
        resetGetCodeButton()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Rereads the country on every resume, for example when coming back from the country
        // picker.
        tv_country.text = AppConfig.getInstance().countryCode.countryName
        tv_country_code.text = AppConfig.getInstance().countryCode.areaCodeWithAdd
    }

    private fun initClickEvents() {
        tv_next.setThrottleClickListener { v ->
            v.isClickable = false
            loading_view.visibility = View.VISIBLE
            loadingAnimation = check_iv.drawable as? AnimationDrawable
            // The `!!` requires `check_iv` to hold an `AnimationDrawable`; otherwise the click
            // throws before any request is sent.
            loadingAnimation!!.start()
            ApiManager.getInstance()
                .apiService
                .checkCode(phone, verifyCode, AppConfig.getInstance().countryCode.areaCode)
                .compose(RxTransformers.bindToLifecycle(this))
                .doFinally { v.isClickable = true }
                .subscribe(object : ApiObserver<ApiResult<*>>() {
                    override fun onError(e: Throwable) {
                        loadingAnimation!!.stop()
                        loading_view.visibility = View.GONE
                        super.onError(e)
                    }

                    override fun onSuccess(apiResult: ApiResult<*>) {
                        loadingAnimation?.stop()
                        loading_view.visibility = View.GONE
                        if (apiResult.errcode == 0) {
                            EventBus.getDefault().post(RefreshEvent().apply {
                                type = "check_code_success"
                                value = phone
                            })
                            // Posted as sticky, so a subscriber that registers after this point
                            // still receives the phone and code.
                            EventBus.getDefault().postSticky(VerifyCodeEvent(phone, verifyCode))
                        }
                    }
                })
        }
        tv_get_code.setThrottleClickListener {
            ApiManager.getInstance()
                .apiService
                .sendLoginCode(ApiParams.getInstance().requestAreaCode(AccountMapper.formatPhone(phone), 3))
                .compose(RxTransformers.bindToLifecycle(this))
                .subscribe(object : ApiObserver<ApiResult<*>>(activity) {
                    override fun onSuccess(apiResult: ApiResult<*>) {
                        // An `errcode` of 0 starts the countdown; any other value only shows the
                        // server message, leaving the button usable.
                        if (apiResult.errcode == 0) {
                            ToastUtil.show(R.string.verfication_code_success)
                            startCountdown()
                        } else {
                            ToastUtil.show(apiResult.msg)
                        }
                    }
                })
        }
    }

    override fun initData() {
        super.initData()
        // Sets the initial button states from the argument phone before the user types anything.
        updatePhoneState(phone)
    }

    private fun startCountdown() {
        setCountdownInitial()
        cancelTimer()
        // Ticks once per second, showing the remaining seconds, then restores the button
        timerDisposable = Flowable.intervalRange(0, 59, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { countingDown = true }
            .doOnNext { tv_get_code.text = "${60 - it}s" }
            .doOnComplete { resetGetCodeButton() }
            .subscribe()
    }

    private fun resetGetCodeButton() {
        cancelTimer()
        tv_get_code.text = resources.getText(R.string.send)
        tv_get_code.isSelected = true
        tv_get_code.isClickable = true
        tv_get_code.isEnabled = true
        countingDown = false
    }

    private fun setCountdownInitial() {
        tv_get_code.text = "60s"
        tv_get_code.isSelected = false
        tv_get_code.isClickable = false
    }

    private fun cancelTimer() {
        // A timer that is already disposed is left in the field; only an active one is disposed
        // and cleared.
        timerDisposable?.let { if (!it.isDisposed) { it.dispose(); timerDisposable = null } }
    }

    /**
     * The parameter hides the `phone` property, so the phone watcher passes the text currently
     * typed in the field.
     */
    private fun updatePhoneState(phone: String?) {
        if (StringUtils.isNotEmpty(phone)) {
            // Puts the cursor at the end of the text, for example after `initViews` fills in the
            // argument phone.
            et_phone.setSelection(phone!!.length)
        }
        tv_next.isClickable = PhoneValidator.isValidPhone(phone) && CodeValidator.isValid(verifyCode)
        tv_next.isSelected = PhoneValidator.isValidPhone(phone) && CodeValidator.isValid(verifyCode)
        // With a valid phone, the get-code button stays off while a countdown is running, so a
        // second code cannot be requested before it ends.
        tv_get_code.isClickable = PhoneValidator.isValidPhone(phone) && !countingDown
        tv_get_code.isSelected = PhoneValidator.isValidPhone(phone) && !countingDown
        tv_get_code.isEnabled = PhoneValidator.isValidPhone(phone) && !countingDown
    }

    private fun showKeyboard(editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        val inputManager = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(editText, 0)
    }

    fun _onCountryClick(view: View) {
        // Passes the area code shown on screen, presumably so the picker can mark the current
        // choice.
        ChooseCountryActivity.launch(view.context, tv_country_code.text.toString())
    }
}
