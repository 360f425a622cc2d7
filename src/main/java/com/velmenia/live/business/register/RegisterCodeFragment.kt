/*
 * Runs a phone and SMS-code step: the phone field is filled from the "phone" argument, a code
 * request fires as soon as the view exists, and a successful send starts a 60-second countdown
 * that locks the send button. Text watchers tie the send button to phone validity and the
 * countdown flag, and enable next only for a four-character code. Pressing next shows a loading
 * overlay and calls verifyCode; on errcode 0 a sticky VerifyCodeEvent is posted, which onEvent
 * consumes while the fragment is resumed. Country labels come from AppConfig after an asset list
 * is parsed at view creation, and are refreshed on every resume.
 */
package com.velmenia.live.business.register

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.CountryCode
import com.velmenia.live.ui.activity.ChooseCountryActivity
import app.live.AppConfig
import app.live.AssetJsonParser
import app.live.DelayedLoadFragment
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import app.live.EmptyTextWatcher
import app.live.PhoneValidator
import app.live.RxSchedulers
import app.live.SharedPrefsUtil
import app.live.SmsCodeRepository
import app.live.StringUtils
import app.live.VerifyCodeEvent
import app.live.ToastUtil
import androidx.lifecycle.ViewModelProviders
import kotlinx.android.synthetic.main.fragment_vertify_code.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale
import java.util.concurrent.TimeUnit

class RegisterCodeFragment : DelayedLoadFragment() {

    /**
     * When the argument is missing this is null and the phone field starts empty.
     */
    private val phone: String? by lazy { arguments?.getString("phone") }
    /**
     * Scoped to the activity, so every fragment of the same activity gets the same
     * SmsCodeRepository instance.
     */
    private val registViewModel: SmsCodeRepository by lazy {
        ViewModelProviders.of(requireActivity()).get(SmsCodeRepository::class.java)
    }

    private var selectedCountry: CountryCode? = null
    private var timerSubscription: Disposable? = null
    /**
     * Set true when a countdown subscribes and back to false only in resetGetCodeButton; the phone
     * watcher reads it so typing cannot unlock the button mid-countdown.
     */
    private var counting = false
    /**
     * Kept so both the verify callback and onEvent can stop the drawable that the next button
     * started.
     */
    private var loadingAnimation: AnimationDrawable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_vertify_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the first request, because it fills et_phone from the argument that
        // requestVerifyCode reads.
        initialViews()
        tv_get_code.setThrottleClickListener {
            requestVerifyCode()
        }

        // Sends a code at once only when the argument supplied a non-empty phone.
        requestVerifyCode()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        tv_get_code.setOnClickListener(null)
        tv_next.setOnClickListener(null)
        // Disposing here stops the countdown from writing to tv_get_code after the view is gone.
        disposeTimer()
        et_phone.removeTextChangedListener(phoneWatcher)
        et_code.removeTextChangedListener(codeWatcher)
    }

    override fun onPause() {
        super.onPause()
        // Registered only while resumed, so a sticky VerifyCodeEvent posted while paused is
        // delivered on the next onResume.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        selectedCountry = AppConfig.getInstance().countryCode
        tv_country.text = selectedCountry?.countryName
        tv_country_code.text = selectedCountry?.areaCodeWithAdd
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: VerifyCodeEvent) {
        // Removing the sticky copy stops it from being delivered again on the next register in
        // onResume.
        EventBus.getDefault().removeStickyEvent(event)
        loadingAnimation?.stop()
        loading_view.visibility = View.GONE
    }

    private fun requestVerifyCode() {
        // Only emptiness is checked here; the phone is not run through PhoneValidator before
        // sending.
        et_phone.text.toString().takeIf { it.isNotEmpty() }?.let {
            registViewModel.sendSmsCode(it, this) {
                startCountdown()
            }
        }
    }

    /**
     * Emits 1 through 60 one second apart with no initial delay, so the label reads 59s down to
     * 0s, then completion restores the button.
     */
    private fun startCountdown() {
        resetCountdownView()
        // Clearing any earlier timer first keeps two countdowns from writing the label at once.
        disposeTimer()
        timerSubscription = Observable.intervalRange(1, 60, 0, 1, TimeUnit.SECONDS)
            .observeOn(RxSchedulers.mainThread())
            .doOnSubscribe {
                setCounting(true)
            }
            .doOnNext {
                tv_get_code.text = "${60 - it!!}s"
            }
            .doOnComplete {
                resetGetCodeButton()
            }
            .subscribe()
    }

    private fun disposeTimer() {
        // The test is true for null and for a live subscription; one already disposed is left in
        // the field.
        if (timerSubscription?.isDisposed != true) {
            timerSubscription?.dispose()
            timerSubscription = null
        }
    }

    private fun resetCountdownView() {
        // Shows the start value and locks the button before the first tick arrives on the main
        // thread.
        tv_get_code.text = "60s"
        tv_get_code.isSelected = false
        tv_get_code.isClickable = false
    }

    private fun resetGetCodeButton() {
        // Guards against tv_get_code being null when completion arrives with no view present.
        if (tv_get_code != null) {
            tv_get_code.text = resources.getText(R.string.send)
            tv_get_code.isSelected = true
            tv_get_code.isClickable = true
            counting = false
        }
    }

    private fun initialViews() {
        loadCountryList()
        et_phone.setText(phone)
        tv_next.isEnabled = false
        et_phone.addTextChangedListener(phoneWatcher)
        et_code.addTextChangedListener(codeWatcher)
        tv_next.setThrottleClickListener {
            // The phone is checked again on tap, since the watcher only gates the send button.
            if (!PhoneValidator.isValidPhone(et_phone.text.toString())) {
                ToastUtil.show(R.string.invalid_phone_number)
                return@setThrottleClickListener
            }
            if (TextUtils.isEmpty(et_code.text.toString())) {
                ToastUtil.show(R.string.vertify_code_error_infor)
                return@setThrottleClickListener
            }
            loading_view.visibility = View.VISIBLE
            // The safe cast leaves loadingAnimation null for a non-animated drawable, making the
            // start and stop calls do nothing.
            loadingAnimation = check_iv.drawable as? AnimationDrawable
            loadingAnimation?.start()
            registViewModel.verifyCode(
                et_phone.text.toString(),
                et_code.text.toString(),
                this@RegisterCodeFragment
            ) { baseResponseModel ->
                if (baseResponseModel.errcode == 0) {
                    // Posted sticky so a subscriber that registers later still receives it.
                    EventBus.getDefault()
                        .postSticky(VerifyCodeEvent(et_phone.text.toString(), et_code.text.toString()))
                }
                // The overlay is hidden for every response, success or error.
                loadingAnimation?.stop()
                loading_view.visibility = View.GONE
            }
        }

        choose_country.setThrottleClickListener {
            ChooseCountryActivity.launch(requireContext(), tv_country_code.text.toString())
        }
        // Runs after loadCountryList, so these labels show AppConfig's country code as it stands
        // after setupDefaultCountry.
        tv_country.text = AppConfig.getInstance().countryCode.countryName
        tv_country_code.text = AppConfig.getInstance().countryCode.areaCodeWithAdd
    }

    private val phoneWatcher = object : EmptyTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            val len = s?.length
            // Because len is taken from s itself, the length test passes whenever s is non-null,
            // so any numeric entry moves the cursor to the end.
            if (StringUtils.isNumeric(s.toString()) && (len == (s?.length ?: 0) || len == 0)) {
                et_phone.setSelection(s.toString().length)
            }
            // The send button is usable only for a valid phone while no countdown runs; isSelected
            // gets the same value.
            tv_get_code.isClickable = PhoneValidator.isValidPhone(s.toString()) && !isCounting()
            tv_get_code.isSelected = PhoneValidator.isValidPhone(s.toString()) && !isCounting()
        }
    }

    private val codeWatcher = object : EmptyTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            // Exactly four characters enables next; a fifth disables it again.
            tv_next.isEnabled = s.toString().length == 4
        }
    }

    fun setCounting(counting: Boolean) {
        this.counting = counting
    }

    fun isCounting(): Boolean {
        return counting
    }

    private fun loadCountryList() {
        // Parsed synchronously during view setup, before the labels below are filled.
        val countryList = AssetJsonParser.parseAssetList("country_list.json", requireContext(), CountryCode::class.java)
        setupDefaultCountry(countryList)
    }

    /**
     * 设置默认国家
     */
    private fun setupDefaultCountry(countryList: List<CountryCode>) {
        // Builds a tag such as "en_US" from language "en" and country "US"; a Locale language
        // holds no underscore, so the country suffix is always appended.
        var defaultLocale = Locale.getDefault().language;
        if (!defaultLocale.contains("_")) {
            defaultLocale = ("" + defaultLocale + "_" + Locale.getDefault().country);
        }
        AppConfig.getInstance().selectCountryCode(countryList)
        // Without a stored country code or its language, the labels are left as they are.
        if (AppConfig.getInstance().countryCode == null || StringUtils.isEmpty(AppConfig.getInstance().countryCode.language)) {
            return;
        }
        // A non-empty "CheckPhoneActivity" preference keeps AppConfig's country instead of
        // matching the locale.
        if (!TextUtils.isEmpty(SharedPrefsUtil.getInstance().getString("CheckPhoneActivity"))) {
            selectedCountry = AppConfig.getInstance().countryCode
            tv_country.text = selectedCountry?.countryName
            tv_country_code.text = selectedCountry?.areaCodeWithAdd
        } else if (TextUtils.isEmpty(defaultLocale)) {
            selectedCountry = AppConfig.getInstance().countryCode
            tv_country.text = selectedCountry?.countryName
            tv_country_code.text = selectedCountry?.areaCodeWithAdd
        } else {
            // Compares the tag case-insensitively with each entry's language; the first match is
            // shown and saved, and no match leaves the labels unchanged.
            for (i in countryList.indices) {
                if (defaultLocale.equals(countryList[i].language, true)) {
                    selectedCountry = countryList[i]
                    tv_country.text = countryList[i].countryName
                    tv_country_code.text = countryList[i].areaCodeWithAdd
                    AppConfig.getInstance().saveCountryCode(countryList[i])
                    return
                }
            }
        }
    }

    companion object {
        fun newInstance(phone:String?): RegisterCodeFragment {
            val fragment = RegisterCodeFragment()
            val args = Bundle()
            args.putString("phone", phone)
            fragment.arguments = args
            return fragment
        }
    }
}
