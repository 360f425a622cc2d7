/*
 * Issues game API requests on the IO scheduler and delivers the results on the main thread. The
 * reward and crazy-car list requests unwrap the ApiResult with ApiResultDataMapper and push the
 * data into LiveDataHolder fields. The draw and play requests pass their results to subscribers
 * bound to the owner's lifecycle, which report through callbacks and EventBus.
 */
package app.live

import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.GameRewardBeen
import com.velmenia.live.data.been.game.CrazyCarItemBean
import com.velmenia.live.data.been.game.PlayCrazyCarResultBean
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

class GameViewModel : ViewModel() {

    val rewardLiveData = LiveDataHolder<GameRewardBeen>()
    val crazyCarLiveData = LiveDataHolder<List<CrazyCarItemBean>>()

    /**
     * Each call starts a new subscription, and each result overwrites rewardLiveData.
     */
    fun requestReward(gameType: Int) {
        apiService().getRoomGameInfo(gameType).map(ApiResultDataMapper())
            .subscribeOnIO()
            .observeOnMain()
            .subscribe(object : SimpleSubscriber<GameRewardBeen>() {
                override fun onNext(t: GameRewardBeen) {
                    rewardLiveData.value = t
                }
            })
    }

    fun requestCrazyCarList() {
        apiService().getCrazyCarItemList()
            .map(ApiResultDataMapper())
            .subscribeOnIO()
            .observeOnMain()
            .subscribe(object : SimpleSubscriber<List<CrazyCarItemBean>>() {
                override fun onNext(t: List<CrazyCarItemBean>) {
                    crazyCarLiveData.value = t
                }
            })
    }

    fun drawGame(
        owner: LifecycleOwner,
        gameType: Int,
        roomNo: Int,
        rechargeCallback: () -> Unit
    ) {
        // No mapper is applied here because DrawGameCallback reads the raw ApiResult to branch on
        // errcode.
        val observable = apiService().roomGameDrawRequest(gameType, roomNo)
            .subscribeOnIO()
            .observeOnMain()
        val observer = DrawGameCallback(rechargeCallback)
        observer.attachLifecycle(owner)
        observable.subscribe(observer)
    }

    fun playCrazyCar(
        owner: LifecycleOwner,
        requestBody: ApiRequest,
        callback: ((PlayCrazyCarResultBean) -> UnitValue)
    ) {
        // Unlike drawGame, this result is unwrapped by ApiResultDataMapper, so
        // PlayCrazyCarCallback receives only the data.
        val observable = apiService().playCrazyCar(requestBody).map(ApiResultDataMapper())
            .subscribeOnIO()
            .observeOnMain()
        val observer = PlayCrazyCarCallback(callback)
        observer.attachLifecycle(owner)
        observable.subscribe(observer)
    }
}
