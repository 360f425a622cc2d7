/*
 * Sends account requests for SMS codes, registration, code checks and password reset. Each request
 * runs on the IO scheduler and is observed on the main thread. Each one is subscribed by a small
 * SimpleSubscriber that is tied to the caller's LifecycleOwner and passes the result to a
 * callback. Only sendSmsCode reads errcode itself and shows toasts; the other observers pass the
 * raw ApiResult on, so callers must check errcode.
 */
package app.live

import live.ApiParams

import com.velmenia.live.R
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.LoginBean
import androidx.lifecycle.LifecycleOwner

internal class SmsCodeRepository : BaseViewModel(){

    /**
     * The phone is formatted by AccountMapper, and the area code comes from the app's current
     * country setting.
     */
    fun sendSmsCode(
        phone: String,
        owner: LifecycleOwner,
        callback: () -> Unit
    ) {
        // Only this request goes through ApiResultTransformer, so every result is checked by
        // ResponseChecker before it reaches SendCodeObserver.
        apiService().sendRegisterCode(
            AccountMapper.formatPhone(phone),
            AppConfig.getInstance().getCountryCode().getAreaCode(),
            1
        ).compose(ApiResultTransformer<ApiResult<*>>()).subscribeOnIO()
            .observeOnMain()
            .apply {
                // attachLifecycle is called before subscribe, so the observer is tied to the
                // owner's lifecycle from the start.
                subscribe(SendCodeObserver(callback).apply { attachLifecycle(owner) })
            }
    }

    fun register2(
        phone: String,
        password: String,
        code: String,
        owner: LifecycleOwner,
        callback: (ApiResult<LoginBean>) -> Unit
    ) {
        // The request body comes from ApiParams, and the result goes straight to the callback
        // without any errcode check.
        apiService().registerV2(ApiParams.getInstance().requestRegister(phone, password, code)).subscribeOnIO()
            .observeOnMain()
            .apply {
                subscribe(RegisterObserver(callback).apply { attachLifecycle(owner) })
            }
    }

    fun verifyCode(
        phone: String,
        code: String,
        owner: LifecycleOwner,
        callback: (ApiResult<*>) -> Unit
    ) {
        // Unlike sendSmsCode, the phone is sent as given, without AccountMapper.formatPhone.
        apiService().checkCode(phone, code, AppConfig.getInstance().getCountryCode().getAreaCode()).subscribeOnIO()
            .observeOnMain()
            .apply {
                subscribe(VerifyCodeObserver(callback).apply { attachLifecycle(owner) })
            }
    }

    fun resetPassword(
        phone: String,
        password: String,
        code: String,
        owner: LifecycleOwner,
        callback: (ApiResult<*>) -> Unit
    ) {
        // The service comes from ApiManager directly rather than the apiService() helper used by
        // the other requests.
        val request = ApiManager.getInstance()
            .apiService
            .resetPsd(ApiParams.getInstance().requestResetPassword(phone, password, code))

        request.subscribeOnIO()
            .observeOnMain()
            .apply {
                subscribe(ResetPasswordObserver(callback).apply { attachLifecycle(owner) })
            }
    }



    /**
     * Calls the callback only when errcode is 0, after a success toast; any other errcode shows
     * the server message, for example errcode 1 with msg "busy" shows "busy" and skips the
     * callback.
     */
    private class SendCodeObserver(
        private val callback: () -> Unit
    ) : SimpleSubscriber<ApiResult<*>>() {

        override fun onNext(data: ApiResult<*>) {
            if (data.errcode == 0) {
                ToastUtil.show(R.string.verfication_code_success)
                callback.invoke()
            } else {
                ToastUtil.show(data.msg)
            }
        }
    }

    private class RegisterObserver(
        private val callback: (ApiResult<LoginBean>) -> Unit
    ) : SimpleSubscriber<ApiResult<LoginBean>>() {

        override fun onNext(t: ApiResult<LoginBean>) {
            callback.invoke(t)
        }
    }

    private class VerifyCodeObserver(
        private val callback: (ApiResult<*>) -> Unit
    ) : SimpleSubscriber<ApiResult<*>>() {

        override fun onNext(t: ApiResult<*>) {
            // Logs each result before handing it to the caller.
            AppLogger.log("验证码 onNext")
            callback.invoke(t)
        }
    }

    private class ResetPasswordObserver(private val callback: (ApiResult<*>) -> Unit) :
        SimpleSubscriber<ApiResult<*>>() {

        override fun onNext(t: ApiResult<*>) {
            callback.invoke(t)
        }
    }
}
