/*
 * Sends a profile update request and reports the outcome as events. updateProfile builds the
 * parameters through ApiParams and passes the call through ApiResultTransformer and the scheduler
 * helpers. UpdateProfileSubscriber then posts a sticky success event, or a failure event after the
 * base error handling.
 */
package app.live

import live.ApiParams

import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.core.utils.postStickyEvent
import com.velmenia.live.data.been.ApiResult

class UpdateProfileViewModel : BaseViewModel() {

    fun updateProfile(nickname: String?, avatar: String?, gender: Int?, signature: String?, birthday: String?, currentAddress: String?) {
        // A null gender sends nothing and posts no event.
        gender?.let {
            apiService()
                    .updateMember(ApiParams.getInstance().updateProfile(
                            nickname, avatar, it, signature, birthday, currentAddress))
                    .compose(ApiResultTransformer<ApiResult<*>>())
                    .subscribeOnIO()
                    .observeOnMain()
                    .subscribe(UpdateProfileSubscriber())
            }
        }

    /**
     * 订阅
     * */
    class UpdateProfileSubscriber : SimpleSubscriber<ApiResult<*>>() {

        override fun onNext(t: ApiResult<*>) {
            // Any delivered result counts as success; the result's content is not inspected here.
            postStickyEvent(ProfileUpdatedEvent())
        }

        override fun onError(e: Throwable) {
            // The base error handling runs before the failure event is posted.
            super.onError(e)
            postEvent(ProfileUpdateFailedEvent())
        }
    }

}
