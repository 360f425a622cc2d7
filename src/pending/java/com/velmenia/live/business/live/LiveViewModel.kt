package com.velmenia.live.business.live

import live.ApiParams

import app.live.ApiParams
import app.live.ApiResultDataMapper
import app.live.BaseViewModel
import app.live.DisplayValue
import androidx.lifecycle.LifecycleOwner
import app.live.LiveDataHolder
import app.live.attachLifecycle
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.business.live.guide.LiveGuideManager
import com.velmenia.live.core.redux.LoadStatus
import app.live.DebugLogger
import com.velmenia.live.core.utils.dp
import app.live.ApiManager
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.RoomNeighborBean
import kotlin.math.max

class LiveViewModel : BaseViewModel() {
    /**
     * Every assignment is forwarded to LiveGuideManager, even when the value is unchanged.
     */
    var x = 0.0f
        set(value) {
            field = value
            LiveGuideManager.setX(x)
        }
    private val logger: DebugLogger by lazy { DebugLogger(javaClass.simpleName) }
    val slideIndex = LiveDataHolder<Int>()
    val panelState = LiveDataHolder<PanelState>()
    val displayValue = LiveDataHolder<DisplayValue>()
    private var loadStatus = LoadStatus.IDLE
    val currentRoomId = LiveDataHolder<Int>()
    val screenMode = LiveDataHolder<Int>()
    val publicScreenEnabled = LiveDataHolder<Boolean>()
    val publicScreenHeight = LiveDataHolder<Int>()
    val publicScreenMarginEnd = LiveDataHolder<Int>()

    /**
     * Failures are ignored because AudioHeartbeatObserver's onError is empty.
     */
    fun sendAudioHeartbeat(roomNo: Int) {
        ApiManager.getInstance().apiService.sendVoiceRoomHeart(roomNo)
                .subscribeOnIO()
                .observeOnMain()
                .subscribe(AudioHeartbeatObserver())
    }

    /**
     * Setters here write only on change, which avoids redundant observer notifications.
     */
    fun setCurrentRoomId(id: Int) {
        if (currentRoomId.getValue() != id)
            currentRoomId.value = id
    }

    fun updatePublicScreenHeight(height: Int) {
        // Height is floored at 100dp. A 60dp request becomes 100dp.
        val result = max(100.dp, height)
        logger.info("updatePublicScreenHeight result $result value $height")
        if (publicScreenHeight.value != result) {
            publicScreenHeight.value = result
        }
    }

    fun slidePanel(index: Int) {
        logger.info("slidePanel $index")
        if (slideIndex.value != index) {
            slideIndex.value = index
        }
        // Index 0 maps to NORMAL, and every other index maps to LEFT.
        val targetState = if (index == 0) PanelState.NORMAL else PanelState.LEFT
        if (panelState.value != targetState) {
            panelState.value = targetState
        }
    }

    fun updatePublicScreenMarginEnd(width:Int) {
        // Margin is floored at 80dp. A 40dp request becomes 80dp.
        val result = max(80.dp, width)
        logger.info("updatePublicScreenMarginEnd result $result value $width")
        if (publicScreenMarginEnd.value != result) {
            publicScreenMarginEnd.value = result
        }
    }

    fun setPublicScreenEnabled(enabled: Boolean) {
        if (publicScreenEnabled.value != enabled) {
            publicScreenEnabled.value = enabled
        }
    }

    /**
     * Failures are ignored because HeartbeatObserver's onError is empty.
     */
    fun sendHeartbeat(roomId: Int) {
        ApiManager.getInstance().apiService.updateRoomHeartTime(
                ApiParams.getInstance().requestRoomIdOnly(roomId.toString()))
                .subscribeOnIO()
                .observeOnMain()
                .subscribe(HeartbeatObserver())
    }

    fun setScreenMode(mode: Int) {
        if (screenMode.value != mode)
            screenMode.value = mode
    }

    fun setDisplayValue(value: DisplayValue) {
        if (displayValue.value != value)
            displayValue.value = value
    }

    fun loadNeighborRooms(owner: LifecycleOwner, pageNo: Int,
                          pageSize: Int,
                          roomType: String,
                          language: String,
                          liveType: Int, callback: (MutableList<LiveListPageBean.LiveItemPageBean>) -> Unit) {
        // Only one neighbor request runs at a time. LOADING is set on subscribe, and doFinally
        // resets it on success, error or disposal.
        if (loadStatus == LoadStatus.LOADING) return
        val observable = ApiManager.getInstance().apiService.getRoomNeighbor(
                ApiParams.getInstance().requestRoomInfo(pageNo.toString(),
                        pageSize.toString(), roomType, language, liveType))
                .map(ApiResultDataMapper<RoomNeighborBean>())
                .subscribeOnIO()
                .observeOnMain()
                .doOnSubscribe {
                    loadStatus = LoadStatus.LOADING
                }.doFinally {
                    loadStatus = LoadStatus.IDLE
                }
        val observer = NeighborRoomObserver(callback)
        // The observer is bound to the owner's lifecycle before subscribing.
        observer.attachLifecycle(owner)
        observable.subscribe(observer)
    }
}
