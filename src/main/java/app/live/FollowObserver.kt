/*
 * Observer for a follow request: each FollowBean runs the caller's callback, then shows the
 * followed toast.
 */
package app.live

import com.velmenia.live.R
import com.velmenia.live.core.utils.showToast
import com.velmenia.live.data.been.FollowBean

class FollowObserver(private val callback: ReturnCallback<UnitValue>) :
    SimpleSubscriber<FollowBean>() {

    override fun onNext(t: FollowBean) {
        callback.invoke()
        showToast(R.string.followed)
    }
}
