/*
 * Sends an account login request on the IO scheduler, maps the API result to a LoginBean, and
 * passes it to the callback on the main thread. Server errors are only logged, so the callback is
 * not called on failure.
 */
package app.live

import live.ApiParams

import com.velmenia.live.core.api.ServerException
import com.velmenia.live.data.been.LoginBean

class LoginUseCase : BaseViewModel() {

    fun login(
        account: String,
        password: String,
        callback: (LoginBean) -> Unit
    ) {
        val api =  ApiManager.getInstance().apiService.accountLogin(
            ApiParams.getInstance()
                .requestAccountLogin(account, password)
        )
        val mapper = ApiResultDataMapper<LoginBean>()
        val flow = api.map(mapper)
        flow.subscribeOnIO()
            .observeOnMain()
            .subscribe(LoginObserver(callback))
    }


    class LoginObserver(private val callback: (LoginBean) -> Unit) :
        SimpleSubscriber<LoginBean>() {
        override fun onNext(t: LoginBean) {
            AppLogger.log("账号密码上报")
            callback(t)
        }

        /**
         * Non-server errors reach neither the log nor the callback.
         */
        override fun onError(e: Throwable) {
            if (e is ServerException) {
                AppLogger.log("账号密码上报结果:${e.msg}")
            }
        }

    }
}
