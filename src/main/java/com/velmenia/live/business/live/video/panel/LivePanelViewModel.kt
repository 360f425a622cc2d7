/*
 * Holds panel state as live data. One part is a per-key red-dot map, filled from a user-info
 * fetch. The other is play info, restored from stored JSON on an IO thread.
 */
package com.velmenia.live.business.live.video.panel

import app.live.AppConfig
import app.live.BaseViewModel
import app.live.LiveDataHolder
import app.live.putEntry
import com.velmenia.live.core.utils.fromJson2
import com.velmenia.live.core.utils.getPreferenceString
import com.velmenia.live.core.utils.runOnIO
import com.velmenia.live.data.been.UserBean
import com.velmenia.live.data.been.live.play.LivePlayInfo
import androidx.lifecycle.LifecycleOwner

class LivePanelViewModel : BaseViewModel() {

    /**
     * key -> 是否显示红点
     */
    val moreRedPoint: LiveDataHolder<Map<Int, Boolean>> = LiveDataHolder()

    fun observeMissionGiftRedPoint(owner: LifecycleOwner, key: Int) {
        AppConfig.getInstance()
            .fetchUserInfo(owner, object : AppConfig.UserCallback {
                override fun onSuccess(userBean: UserBean) {
                    // Merges into the current map, so other keys keep their flags. Only a
                    // missionGiftFlag of 1 shows the dot.
                    moreRedPoint.setValue(
                        (moreRedPoint.value ?: mapOf())
                            .putEntry(key, userBean.missionGiftFlag == 1)
                    )
                }

                override fun onFinish() {
                }
            })
    }

    val playInfoLiveData = LiveDataHolder<LivePlayInfo>()

    fun requestRoomLivePlayList() {
        runOnIO {
            val playInfoStr = getPreferenceString("playInfo", "initargs")
            // A missing string or a failed parse leaves playInfoLiveData unchanged. postValue is
            // used because this runs inside runOnIO.
            if (playInfoStr != null) {
                fromJson2(playInfoStr, LivePlayInfo::class.java)
                    ?.let { playInfoLiveData.postValue(it) }
            }
        }
    }

}
