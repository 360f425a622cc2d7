package app.live

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.task.PushTaskBoxGiftItem

/**
 * Opens the streamer's task treasure boxes. A loading dialog shows while a request outlives 500 ms;
 * callback gets the box rewards on success and is not called on failure.
 */
class EventBannerViewModel : BaseViewModel() {

    fun openTaskBox(context: Context, owner: LifecycleOwner, boxId: Int,
                    callback: (List<PushTaskBoxGiftItem>) -> Unit) {
        apiService().hostOpenBox(boxId)
                .map(ApiResultDataMapper<List<PushTaskBoxGiftItem>>())
                .subscribeOnIO()
                .observeOnMain()
                .subscribe(object : LoadingObserver<List<PushTaskBoxGiftItem>>(context, owner) {
                    override fun onNext(t: List<PushTaskBoxGiftItem>) {
                        callback.invoke(t)
                    }
                })
    }
}
