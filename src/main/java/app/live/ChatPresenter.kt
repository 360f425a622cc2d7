/*
 * Runs chat API calls on the IO scheduler and handles their results on the main thread. Follow and
 * send results go to caller callbacks through observers bound to the given LifecycleOwner. The
 * free-message count is written into a private holder that getFreeCount exposes.
 */
package app.live

import live.ApiParams

import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.letter.MessageFreeCountBean
import androidx.lifecycle.LifecycleOwner

class ChatPresenter : BaseViewModel() {

    private val freeCountLiveData = LiveDataHolder<MessageFreeCountBean>()


    fun followUser(
        owner: LifecycleOwner,
        memberId: String,
        callback: ReturnCallback<UnitValue>
    ) {
        // The owner-room request is built from the member id, -1 and an empty string, and the
        // result is reduced to its data before FollowObserver receives it.
        apiService()
            .follow(ApiParams.getInstance().requestOwnerRoom(memberId, -1, ""))
            .map(ApiResultDataMapper())
            .subscribeOnIO()
            .observeOnMain()
            .subscribe(
                FollowObserver(callback)
                    .also { it.attachLifecycle(owner) }
            )
    }

    /**
     * This subscriber is not attached to any lifecycle, so the result is written into the holder
     * without an owner check.
     */
    fun loadFreeCount(rongUserId: String) {
        apiService().queryPrivateMessageFreeCount(rongUserId)
            .map(ApiResultDataMapper())
            .subscribeOnIO()
            .observeOnMain()
            .subscribe(object : SimpleSubscriber<MessageFreeCountBean>() {
                override fun onNext(t: MessageFreeCountBean) {
                    freeCountLiveData.value = t

                }
            })
    }

    fun getFreeCount(): LiveDataHolder<MessageFreeCountBean> {
        return freeCountLiveData
    }

    fun sendMessage(
        owner: LifecycleOwner,
        content: String, toRongCloudUserId: String, callback: Function1<ApiResult<*>, UnitValue>
    ) {
        // No data mapper is applied here, so the callback receives the whole ApiResult.
        apiService()
            .checkFreeCount(content, toRongCloudUserId)
            .subscribeOnIO()
            .observeOnMain()
            .subscribe(
                MessageSendObserver(callback)
                    .also { it.attachLifecycle(owner) }
            )
    }

}
