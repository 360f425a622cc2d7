/*
 * Collects a phone number and country, checks the number with the server, and then either opens
 * phone login or registration, or, in the bind flow, opens registration or reports that the number
 * is taken. It also offers Facebook and Google sign-in. A LoginProvider starts each one, its
 * results come back through the LoginResponder callbacks, and they are passed on to LoginHelper.
 * The fields phone, country and pageType are shared: the text watcher keeps phone up to date,
 * pickDefaultCountry and onResume set country, and the Next button reads all three. The social
 * buttons rely on loginRequest, which loadData creates, so they expect loadData to have run before
 * they are tapped.
 */
package com.velmenia.live.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dotc.loginlib.LoginType
import com.dotc.loginlib.util.LoginException
import com.facebook.AccessToken
import com.umeng.analytics.MobclickAgent
import com.velmenia.live.R
import com.velmenia.live.business.register.RegisterActivity
import com.velmenia.live.core.utils.extensions.closeKeyBoard
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.CheckPhone
import com.velmenia.live.data.been.CountryCode
import com.velmenia.live.data.been.LoginBean
import com.velmenia.live.data.been.LoginStyle
import com.velmenia.live.ui.widget.MyToolBar
import app.live.AppConfig
import app.live.ApiManager
import app.live.ApiObserver
import live.ApiParams
import app.live.Analytics
import app.live.AssetJsonParser
import app.live.ButtonTouchListener
import app.live.CodeLoginUser
import app.live.ConfirmDialog
import app.live.ItemClickListener
import app.live.LoginHelper
import app.live.LoginInfo
import app.live.LoginProvider
import app.live.LoginProviderFactory
import app.live.LoginRequest
import app.live.LoginResponder
import app.live.LoginStateCallback
import app.live.LoginUser
import app.live.PhoneValidator
import app.live.RefreshEvent
import app.live.RxTransformers
import app.live.SharedPrefsUtil
import app.live.StringUtils
import app.live.TextEncoder
import app.live.TmpCodeCallback
import app.live.ToastUtil
import app.live.VersionUtils
import dotc.common.BaseActivity2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale

/**
 * Three callback interfaces are implemented, but onItemClick, onLoginStateChanged and
 * onRequestDone have empty bodies, so only onLoginResult and onLoginError do any work here.
 */
class CheckPhoneActivity : BaseActivity2(), ItemClickListener<LoginStyle>, LoginResponder, LoginStateCallback {

    companion object {

        /**
         * Always puts type 1, which initView treats as the bind flow. To get the default flow, a
         * caller must launch the activity without this extra so that initView falls back to 2.
         */
        fun start(context: Context) {
            val intent = Intent(context, CheckPhoneActivity::class.java)
            intent.putExtra("type",1)
            context.startActivity(intent)
        }

    }
    /**
     * This is kept per screen. initView sets it from the "type" extra: 1 is the bind flow set
     * by start(), and anything else is the default 2.
     */
    private var pageType = 2
    /**
     * Replaced on every Facebook or Google tap. onActivityResult forwards results only to the
     * provider created most recently, and drops them while this is still null.
     */
    private var loginProvider: LoginProvider? = null
    private var loginRequest: LoginRequest? = null
    private var loginHelper: LoginHelper? = null
    private var country: CountryCode? = null
    /**
     * Holds the latest EditText contents and is written only in onTextChanged. It stays null until
     * the text first changes.
     */
    private var phone: String? = null
    private var animation: AnimationDrawable? = null
    private val mContext: Context get() = this

    /**
     * Called from loadData. onDestroy releases the LoginRequest, which passes this activity in
     * both of its constructor arguments.
     */
    private fun initLoginHelpers() {
        loginHelper = LoginHelper(this)
        loginRequest = LoginRequest(this, this).apply {
            setFacebookAppId(getString(R.string.facebook_app_id))
            setServerClientId(getString(R.string.server_web_client_id))
            setPermissions(null)
            setApiClient(null)
        }
    }

    /**
     * On a press outside the focused EditText, the keyboard is hidden before the event is
     * dispatched normally, so the tap still reaches whatever view it hit.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isOutsideEditText(v, ev)) {
                hideKeyboard(v?.windowToken)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun finish() {
        super.finish()
        closeKeyBoard()
    }

    override fun getLayoutId() = R.layout.activity_check_phone

    /**
     * Prefills the number that the Next button last saved through saveEtPhone. It then shows the
     * app-wide country name and area code, which onResume shows again.
     */
    override fun loadData() {
        initLoginHelpers()
        val phone = SharedPrefsUtil.getInstance().getEtPhone()
        if (phone != null) {
            findViewById<EditText>(R.id.et_phone).setText(phone)
        }
        findViewById<TextView>(R.id.tv_country).text = AppConfig.getInstance().countryCode.countryName
        findViewById<TextView>(R.id.tv_country_code).text = AppConfig.getInstance().countryCode.areaCodeWithAdd
    }

    override fun initView() {
        // Runs before the listeners are set up, so country and the country labels are filled in
        // before the user can tap Next.
        loadCountryList()

        findViewById<EditText>(R.id.et_phone).isFocusable = true
        findViewById<EditText>(R.id.et_phone).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.et_phone).requestFocus()
        pageType = intent.getIntExtra("type",2)
        findViewById<TextView>(R.id.tv_next).setOnTouchListener(ButtonTouchListener())
        // Next starts out disabled. The text watcher enables it as soon as the field is not empty.
        findViewById<TextView>(R.id.tv_next).isSelected = false
        findViewById<TextView>(R.id.tv_next).isEnabled = false
        findViewById<TextView>(R.id.tv_next).isClickable = false
        findViewById<TextView>(R.id.tv_next).isClickable = false
        // The bind flow hides the third-party login block and renames the button and toolbar,
        // while the default flow leaves the layout unchanged.
        if(pageType == 1) {
            findViewById<TextView>(R.id.tv_next).text = resources.getString(R.string.bind_text)
            findViewById<ConstraintLayout>(R.id.third_login_cl).visibility = View.GONE
            findViewById<MyToolBar>(R.id.toolbar).setTitle(R.string.bind_phone_num)
        }
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Moves the cursor to the end only if it is already at the end or at 0. For example, a
            // cursor at 0 in "123" moves to 3, while an edit at position 1 leaves the cursor where
            // it is.
            override fun onTextChanged(sequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
                phone = findViewById<EditText>(R.id.et_phone).text.toString()
                val selectionIndex = findViewById<EditText>(R.id.et_phone).selectionStart
                if (StringUtils.isNotEmpty(phone) &&
                        (selectionIndex == phone!!.length || selectionIndex == 0)) {
                    findViewById<EditText>(R.id.et_phone).setSelection(phone!!.length)
                }

                // Empty text hides the clear icon and turns Next off again. Any non-empty text
                // shows the icon and turns Next on.
                if (TextUtils.isEmpty(phone)) {
                    findViewById<ImageView>(R.id.iv_clear).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_next).isSelected = false
                    findViewById<TextView>(R.id.tv_next).isClickable = false
                    findViewById<TextView>(R.id.tv_next).isEnabled = false
                } else {
                    findViewById<ImageView>(R.id.iv_clear).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_next).isSelected = true
                    findViewById<TextView>(R.id.tv_next).isClickable = true
                    findViewById<TextView>(R.id.tv_next).isEnabled = true
                }
            }

        })

        setupClickListeners()
    }

    /**
     * Hands the result to the provider together with the same loginRequest that started the login.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loginProvider?.onActivityResult(requestCode, resultCode, data, loginRequest)
    }

    /**
     * Closes this screen when a LOGIN_SUCCESS RefreshEvent arrives on the main thread. The
     * isFinishing check stops finish from running twice. Delivery needs usesEventBus to return
     * true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCountryChoose(event: RefreshEvent) {
        if ("LOGIN_SUCCESS" == event.type && !isFinishing) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Only platform == 2 is logged as a Google error; every other value is logged as a Facebook error.
     */
    override fun onLoginError(platform: Int, e: LoginException) {
        ToastUtil.show(mContext.resources.getString(R.string.authorization_failed))
        if (platform == 2) {
            Analytics.logEventFull("google_login_error", "", "" + e.loginType.toString(), e.message)
        } else {
            Analytics.logEventFull("facebook_login_error", "", "" + e.loginType.toString(), e.message)
        }
    }

    /**
     * Handles two result shapes. A LoginUser logs in at once with type 1, while a CodeLoginUser
     * first asks for a temporary code and logs in with type 2 only when that callback fires.
     */
    override fun onLoginResult(user: LoginInfo) {
        if (user is LoginUser) {
            val tpUserId = user.userId
            val tpUserName = user.userName
            val passport = user.accessToken
            val token = passport.token
            // The encoded value comes from the third-party user id, not from the token.
            val encodeToken = TextEncoder.encode(tpUserId)
            val region = VersionUtils.getRegionCode(mContext)
            loginHelper?.login(
                    1, tpUserName, token, encodeToken, region)
        } else if (user is CodeLoginUser) {
            val codeUser = user
            val accessToken = codeUser.idToken
            val authCode = codeUser.authCode
            loginHelper?.requestTmpCode(authCode, object : TmpCodeCallback {
                override fun onTmpCode(localeTag: String?) {
                    var region = VersionUtils.getRegionCode(mContext)
                    // Uses the part after the first '-' when the tag contains one
                    val parts = (localeTag ?: region).split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // Worked values: "en-US" splits to [en, US] and gives "US". A null tag falls
                    // back to the region code, so "IN" gives the single part "IN". "en-" loses its
                    // trailing empty part and gives "en".
                    region = if (parts.size == 1) {
                        parts[0]
                    } else {
                        parts[1]
                    }
                    val name = codeUser.displayName
                    // Login runs on the main thread, which always has a looper.
                    runOnUiThread {
                        loginHelper?.login(2, name, accessToken, authCode, region)
                    }
                }
            })
        }
    }

    override fun onLoginStateChanged(state: Int) {}

    override fun onItemClick(loginStyle: LoginStyle) {}

    override fun onRequestDone(type: Int, result: ApiResult<LoginBean>) {}

    /**
     * Reads the country again on every resume, so any change made to AppConfig's country code
     * while the screen was away is shown.
     */
    override fun onResume() {
        super.onResume()
        country = AppConfig.getInstance().countryCode
        findViewById<TextView>(R.id.tv_country).text = country?.countryName
        findViewById<TextView>(R.id.tv_country_code).text = country?.areaCodeWithAdd
    }

    override fun usesEventBus() = true

    /**
     * Builds a language key such as "en_US" from the default Locale, unless the language already
     * contains "_". For example, language "en" with country "US" gives "en_US".
     */
    private fun pickDefaultCountry(countryList: List<CountryCode>) {
        val language = Locale.getDefault().language.let  {
            if (it.contains("_")) it else "${it}_${Locale.getDefault().country}"
        }

        // Lets AppConfig choose a code from the parsed list. If none is chosen, or the chosen code
        // has an empty language, the method returns and leaves country and the labels unchanged.
        AppConfig.getInstance().selectCountryCode(countryList)
        if (AppConfig.getInstance().countryCode == null) {
            return
        }
        if (StringUtils.isEmpty(AppConfig.getInstance().countryCode!!.language)) {
            return
        }

        // The locale match is tried only while nothing is stored under the literal key
        // "CheckPhoneActivity". Once a value is stored there, the AppConfig choice is used as it
        // is.
        if (TextUtils.isEmpty(SharedPrefsUtil.getInstance().getString("CheckPhoneActivity"))) {
            if (!TextUtils.isEmpty(language)) {
                // The first entry whose language matches, ignoring case, becomes country, updates
                // the labels and is saved to AppConfig. If no entry matches, the method does
                // nothing more.
                for (i in countryList.indices) {
                    if (language.equals(countryList[i].language, true)) {
                        country = countryList[i]
                        findViewById<TextView>(R.id.tv_country).text = countryList[i].countryName
                        findViewById<TextView>(R.id.tv_country_code).text = countryList[i].areaCodeWithAdd
                        AppConfig.getInstance().saveCountryCode(countryList[i])
                        break
                    }
                }
            } else {
                country = AppConfig.getInstance().countryCode
                findViewById<TextView>(R.id.tv_country).text = country?.countryName
                findViewById<TextView>(R.id.tv_country_code).text = country?.areaCodeWithAdd
            }
        } else {
            country = AppConfig.getInstance().countryCode
            findViewById<TextView>(R.id.tv_country).text = country?.countryName
            findViewById<TextView>(R.id.tv_country_code).text = country?.areaCodeWithAdd
        }
    }

    override fun isDebugLogEnabled() = true

    override val pendingLoginInfo: LoginInfo?
        get() = null

    /**
     * Only a focused EditText counts. Its bounds are in window coordinates, and the comparisons
     * are strict, so a touch exactly on an edge, such as x equal to the left position, counts as
     * outside.
     */
    private fun isOutsideEditText(v: View?, event: MotionEvent): Boolean {
        if (v is EditText) {
            val location = intArrayOf(0, 0)
            v.getLocationInWindow(location)
            val l = location[0]
            val t = location[1]
            val b = t + v.getHeight()
            val r = l + v.getWidth()
            if (event.x > l && event.x < r && event.y > t && event.y < b) {
                return false
            } else {
                return true
            }
        }
        return false
    }

    /**
     * A null token, meaning no view has focus, skips the call to the input method service.
     */
    private fun hideKeyboard(iBinder: IBinder?) {
        if (iBinder != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(iBinder,
                    InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Releases loginRequest and clears every click listener before the base class is destroyed.
     */
    override fun onDestroy() {
        loginRequest?.release()
        findViewById<TextView>(R.id.tv_next).setOnClickListener(null)
        findViewById<ConstraintLayout>(R.id.choose_country).setOnClickListener(null)
        findViewById<ImageView>(R.id.iv_clear).setOnClickListener(null)
        findViewById<TextView>(R.id.tv_country_code).setOnClickListener(null)
        findViewById<ImageView>(R.id.feacbook_login).setOnClickListener(null)
        findViewById<ImageView>(R.id.google_login).setOnClickListener(null)
        super.onDestroy()
    }

    private fun loadCountryList() {
        // Parses the country list from the bundled asset file and passes it straight to
        // pickDefaultCountry.
        val list = AssetJsonParser.parseList<CountryCode>("country_list.json", this, CountryCode::class.java)
        pickDefaultCountry(list)
    }

    private fun setupClickListeners() {
        findViewById<TextView>(R.id.tv_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                // Saves the raw text before it is checked, so loadData prefills even an invalid
                // number the next time the screen opens.
                SharedPrefsUtil.getInstance().saveEtPhone(findViewById<EditText>(R.id.et_phone).text.toString())
                Analytics.logEventFull("PhoneNumberPage" , "NextBtn" , "" , "")
                MobclickAgent.onEvent(mContext , "PhoneNumberPage" , "NextBtn")
                // A country with a null language counts as no country. The number is then never
                // checked against an area code.
                if(country == null || country!!.language == null){
                    ToastUtil.show(R.string.please_choose_country)
                }else {
                    // Checks the number against the selected country's area code before any
                    // network call is made.
                    if (!PhoneValidator.isValidPhone(country!!.areaCode, phone)) {
                        ToastUtil.show(R.string.invalid_phone_number)
                    } else {
                        // The loading overlay appears only when phone is non-empty, but the
                        // animation and the request start in either case.
                        if(StringUtils.isNotEmpty(phone)) {
                            findViewById<ConstraintLayout>(R.id.loading_view).visibility = View.VISIBLE
                        }
                        animation = findViewById<ImageView>(R.id.check_iv).drawable as AnimationDrawable
                        animation?.start()
                        // Sends the number to the server, with the shared scheduler and lifecycle
                        // transformers applied before subscribing.
                        val observable = ApiManager.getInstance().apiService.checkPhone(ApiParams.getInstance().requestPhone(
                                phone
                        ))
                        observable.compose(RxTransformers.applySchedulers<ApiResult<CheckPhone>>())
                                .compose(RxTransformers.bindLifecycle<ApiResult<CheckPhone>>(this@CheckPhoneActivity))
                                .subscribe(object : ApiObserver<ApiResult<CheckPhone>>() {
                                    override fun onSuccess(checkPhoneApiResult: ApiResult<CheckPhone>) {
                                        animation?.stop()
                                        findViewById<ConstraintLayout>(R.id.loading_view).visibility = View.GONE
                                        // Written after any server response, whatever its errcode,
                                        // but not when onError runs.
                                        SharedPrefsUtil.getInstance().putString(simpleName ,"1")
                                        // errcode 0 means the check succeeded. The number is then
                                        // posted as a sticky set_phone event before the page
                                        // routes on isExist.
                                        when (checkPhoneApiResult.errcode) {
                                            0 -> {
                                                EventBus.getDefault().postSticky(RefreshEvent().apply {
                                                    type = "set_phone"
                                                    value = phone
                                                })
                                                // In the default flow, a known number goes to phone
                                                // login and an unknown one goes to registration.
                                                // This screen stays open and closes later on the
                                                // LOGIN_SUCCESS event.
                                                if(pageType == 2) {
                                                    val checkPhone = checkPhoneApiResult.data

                                                    if (1 == checkPhone.isExist) {
                                                        PhoneLoginActivity.start(this@CheckPhoneActivity)
                                                    } else {
                                                        phone?.let { RegisterActivity.start(this@CheckPhoneActivity, it) }
                                                    }
                                                }else{
                                                    val checkPhone = checkPhoneApiResult.data
                                                    // In the bind flow, a number already in use shows a
                                                    // dialog whose two buttons only dismiss it, leaving
                                                    // the user on this screen to change the number.
                                                    if (1 == checkPhone.isExist) {
                                                        val dialog = ConfirmDialog(this@CheckPhoneActivity)
                                                        dialog.show(
                                                                resources.getString(R.string.bind_fail),
                                                                resources.getString(R.string.already_bind) +resources.getString(R.string.please_change_phone),
                                                                resources.getString(R.string.cancel),
                                                                resources.getString(R.string.change),
                                                                object: ConfirmDialog.Listener {
                                                            override fun onCancel() {
                                                                dialog.dismiss()
                                                            }

                                                            override fun onConfirm() {
                                                                dialog.dismiss()
                                                            }

                                                        })

                                                    } else {
                                                        // An unused number in the bind flow opens
                                                        // registration with pageType, and this screen
                                                        // finishes.
                                                        phone?.let { RegisterActivity.start(this@CheckPhoneActivity, it, pageType) }
                                                        finish()
                                                    }
                                                }
                                            }
                                            4006 -> {
                                            }
                                            else -> {
                                                // Any other errcode only writes a non-empty msg to
                                                // the debug log, and the user sees nothing.
                                                val msg = checkPhoneApiResult.msg
                                                if (msg != null && msg.isNotEmpty()) {
                                                    logDebug(msg)
                                                }
                                            }
                                        }
                                    }

                                    // On a network failure, the animation stops and the overlay is
                                    // hidden, so the Next button can be used again.
                                    override fun onError(e: Throwable) {
                                        super.onError(e)
                                        animation?.stop()
                                        findViewById<ConstraintLayout>(R.id.loading_view).visibility = View.GONE
                                    }

                                })
                    }
                }
            }
        })

        // The area code label and the country row below both open the country chooser and pass it
        // the area code text currently shown.
        findViewById<TextView>(R.id.tv_country_code).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                Analytics.logEventFull("PhoneNumberPage" , "NationalCodeCli" , "" , "")
                MobclickAgent.onEvent(mContext , "PhoneNumberPage" , "NationalCodeCli")
                ChooseCountryActivity.launch(this@CheckPhoneActivity, findViewById<TextView>(R.id.tv_country_code).text.toString())
            }
        })

        findViewById<ConstraintLayout>(R.id.choose_country).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                Analytics.logEventFull("PhoneNumberPage" , "NationalCodeCli" , "" , "")
                MobclickAgent.onEvent(mContext , "PhoneNumberPage" , "NationalCodeCli")
                ChooseCountryActivity.launch(this@CheckPhoneActivity, findViewById<TextView>(R.id.tv_country_code).text.toString())
            }
        })
        // Clearing the field fires the text watcher, which hides this icon and disables Next.
        findViewById<ImageView>(R.id.iv_clear).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                findViewById<EditText>(R.id.et_phone).setText("")
            }

        })
        // Without a current Facebook token, or with an expired one, a full login runs through
        // loginRequest. With a valid token, the provider logs in with the token and this activity.
        findViewById<ImageView>(R.id.feacbook_login).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                Analytics.logEvent("LoginWithFacebook")
                val accessToken = AccessToken.getCurrentAccessToken()
                if (accessToken == null || accessToken.isExpired) {
                    loginProvider = LoginProviderFactory.create(LoginType.Facebook)
                    loginProvider?.login(loginRequest)
                } else {
                    loginProvider = LoginProviderFactory.create(LoginType.Facebook)
                    loginProvider?.loginWithToken(this@CheckPhoneActivity)
                }

            }

        })
        // Google always creates a new provider and runs a full login, whatever state an earlier
        // login left behind.
        findViewById<ImageView>(R.id.google_login).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                Analytics.logEvent("LoginWithGoogle")
                MobclickAgent.onEvent(mContext , "LoginWithGoogle")
                loginProvider = LoginProviderFactory.create(LoginType.Google)
                loginProvider?.login(loginRequest)
            }
        })
    }
}
