/*
 * Handles the result of a game draw request. On errcode 0 it posts the draw data and a sticky
 * diamond refresh. On 4005 it posts a sticky RestoreEvent and calls the recharge callback. Any
 * other code is only logged.
 */
package app.live

import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.GameDrawResultBeen
import org.greenrobot.eventbus.EventBus
import app.live.RestoreEvent as GameErrorEvent

class DrawGameCallback(private val rechargeCallback: () -> Unit) : SimpleSubscriber<ApiResult<GameDrawResultBeen>>() {

    override fun onNext(t: ApiResult<GameDrawResultBeen>) {
        if (t.errcode == 0) {
            postEvent(GameDrawHolder(t.data))
            EventBus.getDefault().postSticky(RefreshEvent("UPDATE_DIAMOND_AFTER_GAME"))
        } else if (t.errcode == 4005) {
            EventBus.getDefault().postSticky(GameErrorEvent())
            rechargeCallback.invoke()
        } else {
            logDebug(t.msg)
        }
    }

    /**
     * A stream failure posts the same sticky error event as code 4005, but rechargeCallback is not
     * called.
     */
    override fun onError(e: Throwable) {
        super.onError(e)
        EventBus.getDefault().postSticky(GameErrorEvent())
    }
}
