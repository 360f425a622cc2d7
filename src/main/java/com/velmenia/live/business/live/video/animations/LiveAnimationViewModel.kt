/*
 * Keeps queues of animation items in LiveData maps, one list per integer key, for views to
 * observe. Each add method posts its update to the main looper and appends to the list under its
 * key. Each remove method runs at once on the calling thread and drops matching items, so it must
 * be called on the main thread, as LiveData.setValue requires. Every update reads the current map,
 * replaces one key's list through putEntry and sets the result, so other keys keep their lists.
 * Lucky bags can also be loaded and grabbed through the API, with the results handled on the main
 * thread.
 */
package com.velmenia.live.business.live.video.animations

import app.live.ApiResultDataMapper
import app.live.SimpleSubscriber
import app.live.attachLifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.live.observeOnMain
import app.live.plusElement
import app.live.putEntry
import androidx.lifecycle.ViewModel
import android.os.Handler
import android.os.Looper
import app.live.removeIfMatches
import app.live.subscribeOnIO
import app.live.withoutElement
import com.velmenia.live.R
import com.velmenia.live.business.live.im.core.IMManager
import app.live.ApiManager
import com.velmenia.live.core.utils.getResString
import com.velmenia.live.data.been.GiftListBean
import com.velmenia.live.data.been.IMUserInfo
import com.velmenia.live.data.been.JoinRoomBean
import com.velmenia.live.data.been.live.LiveBroadcasterRemindInfo
import com.velmenia.live.data.been.live.LiveLuckyResultInfo
import com.velmenia.live.data.been.live.im.IMLuckyInfo
import com.velmenia.live.data.been.live.im.IMWholeChannelMessageDto
import java.util.Collections

class LiveAnimationViewModel : ViewModel() {

    /**
     * Lets the add methods be called from any thread: their updates run later on the main thread,
     * in the order they were posted.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 进场特效
     */
    val animVipLeft = MutableLiveData<Map<Int, List<JoinRoomBean.MountsDtoBean>>>()

    /**
     * VIP进场特效
     */
    val animVip = MutableLiveData<Map<Int, List<JoinRoomBean.MountsDtoBean>>>()

    /**
     * 财富特效
     */
    val animFinance = MutableLiveData<Map<Int, List<IMUserInfo>>>()

    /**
     * 全屏礼物特效
     */
    val animFullScreenEffect = MutableLiveData<Map<Int, List<GiftListBean>>>()

    /**
     * 全站直播间广播特效
     */
    val animStationBroadcast = MutableLiveData<Map<Int, List<IMWholeChannelMessageDto>>>()

    /**
     * 主播提醒
     */
    val animBroadcasterRemind = MutableLiveData<Map<Int, List<LiveBroadcasterRemindInfo>>>()

    /**
     * 福袋动画
     */
    val luckyRedBag = MutableLiveData<Map<Int, List<IMLuckyInfo>>>()

    /**
     * Only showStyle 1 items are queued in animVipLeft, so other styles are ignored. Every entry
     * with the same memberId is dropped: with {5: [member 7, member 9]}, removing member 7 under
     * key 5 leaves {5: [member 9]}. When nothing matches, no value is set and observers are not
     * notified.
     */
    fun removeAnimVipLeft(key: Int, animEnter: JoinRoomBean.MountsDtoBean) {
        if (animEnter.showStyle != 1) return
        val data = animVipLeft.value?.get(key).orEmpty()
        val exists = data.any { it.memberId == animEnter.memberId }
        if (exists) {
            animVipLeft.setValue(animVipLeft.value.orEmpty().putEntry(key, data.removeIfMatches { it.memberId == animEnter.memberId }))
        }
    }

    /**
     * Sets an empty list under the key in all seven maps, which notifies every observer even if
     * its list was already empty; other keys keep their items.
     */
    fun clearAnimations(key: Int) {
        animVipLeft.setValue(animVipLeft.value.orEmpty().putEntry(key, emptyList()))
        animVip.setValue(animVip.value.orEmpty().putEntry(key, emptyList()))
        animFinance.setValue(animFinance.value.orEmpty().putEntry(key, emptyList()))
        animFullScreenEffect.setValue(animFullScreenEffect.value.orEmpty().putEntry(key, emptyList()))
        animStationBroadcast.setValue(animStationBroadcast.value.orEmpty().putEntry(key, emptyList()))
        animBroadcasterRemind.setValue(animBroadcasterRemind.value.orEmpty().putEntry(key, emptyList()))
        luckyRedBag.setValue(luckyRedBag.value.orEmpty().putEntry(key, emptyList()))
    }

    /**
     * Mirrors removeAnimVipLeft for showStyle 2 or 3, the styles addAnimVip accepts. An item with
     * any other style is queued in neither map and removed from neither.
     */
    fun removeAnimVip(key: Int, animEnter: JoinRoomBean.MountsDtoBean) {
        if (animEnter.showStyle != 2 && animEnter.showStyle != 3) return
        val data = animVip.value?.get(key).orEmpty()
        val exists = data.any { it.memberId == animEnter.memberId }
        if (exists) {
            animVip.setValue(animVip.value.orEmpty().putEntry(key, data.removeIfMatches { it.memberId == animEnter.memberId }))
        }
    }

    /**
     * Matches on memberId with no style filter, so every queued effect for that member under the
     * key is removed.
     */
    fun removeAnimFinance(key: Int, animEnter: IMUserInfo) {
        val data = animFinance.value?.get(key).orEmpty()
        val exists = data.any { it.memberId == animEnter.memberId }
        if (exists) {
            animFinance.setValue(animFinance.value.orEmpty().putEntry(key, data.removeIfMatches { it.memberId == animEnter.memberId }))
        }
    }

    /**
     * The style check runs on the caller's thread, but the list is read inside the posted block.
     * That way it sees the value current when the block runs, not when the call was made. A remove
     * issued on the main thread right after this call will not yet find the item.
     */
    fun addAnimVipLeft(key: Int, animEnter: JoinRoomBean.MountsDtoBean) {
        if (animEnter.showStyle != 1) return
        mainHandler.post {
            val data = animVipLeft.value?.get(key).orEmpty()
            animVipLeft.setValue(animVipLeft.value.orEmpty().putEntry(key, data.plusElement(animEnter)))
        }
    }

    fun addAnimVip(key: Int, animEnter: JoinRoomBean.MountsDtoBean) {
        if (animEnter.showStyle != 2 && animEnter.showStyle != 3) return
        mainHandler.post {
            val data = animVip.value?.get(key).orEmpty()
            animVip.setValue(animVip.value.orEmpty().putEntry(key, data.plusElement(animEnter)))
        }
    }

    fun addAnimFinance(key: Int, animEnter: IMUserInfo) {
        mainHandler.post {
            val data = animFinance.value?.get(key).orEmpty()
            animFinance.setValue(animFinance.value.orEmpty().putEntry(key, data.plusElement(animEnter)))
        }
    }

    fun addAnimFullScreenEffect(key: Int, fullScreenEffect: GiftListBean) {
        // Only giftType 1 gifts are queued; removeAnimFullScreenEffect applies the same filter, so
        // other gifts are neither added nor removed.
        if (fullScreenEffect.giftType != 1) return
        mainHandler.post {
            val data = animFullScreenEffect.value?.get(key).orEmpty()
            animFullScreenEffect.setValue(animFullScreenEffect.value.orEmpty().putEntry(key, data.plusElement(fullScreenEffect)))
        }
    }

    fun removeAnimFullScreenEffect(key: Int, fullScreenEffect: GiftListBean) {
        if (fullScreenEffect.giftType != 1) return
        val data = animFullScreenEffect.value?.get(key).orEmpty()
        // Only the first gift with this id is removed, so duplicates queued under one key need one
        // remove call each.
        val exists = data.firstOrNull { it.id == fullScreenEffect.id }
        if (exists != null) {
            animFullScreenEffect.setValue(animFullScreenEffect.value.orEmpty().putEntry(key, data.withoutElement(exists)))
        }
    }
    fun removeAnimStationBroadcast(key: Int, wholeChannelMessageDto: IMWholeChannelMessageDto) {
        val data = animStationBroadcast.value?.get(key).orEmpty()
        // Matched by msgId; as with gifts, only the first match is dropped per call.
        val exists = data.firstOrNull { it.msgId == wholeChannelMessageDto.msgId }
        if (exists != null) {
            animStationBroadcast.setValue(animStationBroadcast.value.orEmpty().putEntry(key, data.withoutElement(exists)))
        }
    }

    fun addAnimStationBroadcast(key: Int, wholeChannelMessageDto: IMWholeChannelMessageDto) {
        mainHandler.post {
            val data = animStationBroadcast.value?.get(key).orEmpty()
            animStationBroadcast.setValue(animStationBroadcast.value.orEmpty().putEntry(key, data.plusElement(wholeChannelMessageDto)))
        }
    }
    fun removeAnimBroadcasterRemind(key: Int, value: LiveBroadcasterRemindInfo) {
        val data = animBroadcasterRemind.value?.get(key).orEmpty()
        // Uses the type's equality, so the passed object must equal a queued one for anything to
        // be removed.
        val exists = data.firstOrNull { it == value }
        if (exists != null) {
            animBroadcasterRemind.setValue(animBroadcasterRemind.value.orEmpty().putEntry(key, data.withoutElement(exists)))
        }
    }

    fun addAnimBroadcasterRemind(key: Int, value: LiveBroadcasterRemindInfo) {
        mainHandler.post {
            val data = animBroadcasterRemind.value?.get(key).orEmpty()
            animBroadcasterRemind.setValue(animBroadcasterRemind.value.orEmpty().putEntry(key, data.plusElement(value)))
        }
    }

    fun removeLuckyRedBag(key: Int, value: IMLuckyInfo) {
        val data = luckyRedBag.value?.get(key).orEmpty()
        val exists = data.firstOrNull { it.id == value.id }
        if (exists != null) {
            luckyRedBag.setValue(luckyRedBag.value.orEmpty().putEntry(key, data.withoutElement(exists)))
        }
    }

    fun addLuckyRedBag(key: Int, value: IMLuckyInfo) {
        mainHandler.post {
            val data = luckyRedBag.value?.get(key).orEmpty()
            // The list is sorted by IMLuckyInfo.SORT_START_TIMESTAMP after each append, so a new
            // bag takes its sorted place rather than sitting at the end.
            luckyRedBag.setValue(luckyRedBag.value.orEmpty().putEntry(key, data.plusElement(value).apply {
                Collections.sort(this, IMLuckyInfo.SORT_START_TIMESTAMP)
            }))
        }
    }

    /**
     * Fetches the key's lucky bags on the IO scheduler. It replaces the list under that key with
     * the sorted result rather than merging into it. The subscription is tied to owner through
     * attachLifecycle.
     */
    fun loadLuckyRedBag(owner: LifecycleOwner, key: Int) {
        ApiManager.getInstance().apiService.getRoomLuckyInfos(key)
                .map(ApiResultDataMapper<List<IMLuckyInfo>>())
                .subscribeOnIO()
                .observeOnMain()
                .subscribe(object : SimpleSubscriber<List<IMLuckyInfo>>() {
                    override fun onNext(t: List<IMLuckyInfo>) {
                        // The map is read now but applied through postValue, so the update takes
                        // effect on a later main-loop turn.
                        luckyRedBag.postValue(luckyRedBag.value.orEmpty().putEntry(key, t.apply {
                            Collections.sort(this, IMLuckyInfo.SORT_START_TIMESTAMP)
                        }))
                    }

                    override fun onError(e: Throwable) {
                    }
                }.attachLifecycle(owner))
    }

    /**
     * Asks the API to grab bag redBagId under key and passes the outcome to callback on the main
     * thread.
     */
    fun grabLuckyRedBag(owner: LifecycleOwner, key: Int, redBagId: Int, callback: (LiveLuckyResultInfo) -> Unit) {
        ApiManager.getInstance().apiService.grabRedBag(key, redBagId)
                .map(ApiResultDataMapper<LiveLuckyResultInfo>())
                .subscribeOnIO()
                .observeOnMain()
                .subscribe(object : SimpleSubscriber<LiveLuckyResultInfo>() {
                    override fun onNext(t: LiveLuckyResultInfo) {
                        callback(t)
                        // A chat message is sent under the key only when the grab yielded gold.
                        // String.format fills the resource template with redBagGold; a value of
                        // zero or less sends nothing.
                        if (t.redBagGold > 0) {
                            IMManager.sendMessage(key, String.format(getResString(R.string.i_grabbed_the_xx_diamonds),
                                    t.redBagGold), 0, "#FEE001")
                        }
                    }

                    override fun onError(e: Throwable) {
                        // On failure the callback still runs, with a result built from zeros, so
                        // callers need no separate error path. No chat message is sent in this
                        // case.
                        callback(LiveLuckyResultInfo(0, 0, 0))
                    }
                }.attachLifecycle(owner))
    }

}
