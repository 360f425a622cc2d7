/*
 * Submits and loads a member's social account ids over the API, with work on the IO scheduler and
 * results on the main thread. Loading parses the JSON string in the response's content field into
 * a SocialBean and posts it to socialLiveData. Load errors are turned into app events instead.
 * Submitting only logs the outcome through SocialSubmitObserver.
 */
package app.live

import com.velmenia.live.core.api.ServerException
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.fromJson2
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.data.been.account.SocialBean

class SocialAccountPresenter : BaseViewModel() {

    val socialLiveData = LiveDataHolder<SocialBean>()

    fun submitSocialAccount(
        facebookId: String?,
        wechatId: String?,
        snapchatId: String?
    ) {
        // Null ids are sent as empty strings, so the upload always carries all three values.
        val faceId = facebookId ?: ""
        val wechat = wechatId ?: ""
        val snapId = snapchatId ?: ""
        apiService().uploadSocialAccount(faceId, wechat, snapId)
            .compose(ApiResultTransformer())
            .subscribeOnIO()
            .observeOnMain()
            .subscribe(SocialSubmitObserver())
    }

    fun loadSocialAccount(memberId: Int) {
        apiService().getMemberSocialAccount(memberId)
            .map(ApiResultDataMapper())
            .subscribeOnIO()
            .observeOnMain()
            .subscribe(object : SimpleSubscriber<SocialBean>() {
                override
                fun onNext(t: SocialBean) {
                    // The response's content is itself JSON; when content is null or fromJson2
                    // returns null, nothing is posted and observers keep their old value.
                    t.content?.let {
                        AppLogger.log("社交账号==$it")
                        val bean = fromJson2(it, SocialBean::class.java)
                        bean?.let { socialBean ->
                            socialLiveData.postValue(socialBean)
                        }
                    }
                }

                override
                fun onError(e: Throwable) {
                    when (e) {
                        is ServerException -> {
                            when (e.code) {
                                // Code 4005 (too few diamonds to unlock) asks the profile to
                                // pay for the accounts (UnlockEvent 1) and other server codes are
                                // ignored. Any non-server error hides the accounts.
                                4005 -> postEvent(UnlockEvent(1))
                            }
                        }
                        else -> postEvent(SocialAccountHideEvent())
                    }
                }
            })
    }
}
