package app.live

import com.velmenia.live.data.been.game.PlayCrazyCarResultBean
import org.greenrobot.eventbus.EventBus

class PlayCrazyCarCallback(private val callback: (PlayCrazyCarResultBean) -> UnitValue) : SimpleSubscriber<PlayCrazyCarResultBean>() {

    override fun onNext(t: PlayCrazyCarResultBean) {
        callback.invoke(t)
    }

    /**
     * Default handling runs first, then CrazyCarPlayFailedEvent is posted so event listeners learn of the
     * failure.
     */
    override fun onError(e: Throwable) {
        super.onError(e)
        EventBus.getDefault().post(CrazyCarPlayFailedEvent())
    }
}
