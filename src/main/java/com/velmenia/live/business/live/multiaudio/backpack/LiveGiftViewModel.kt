/*
 * Loads and holds the regular gift catalogue, the fans gift catalogue and the member's backpack
 * for a live room, and sends gifts to one or several recipients. Each list sits in its own holder
 * next to a LoadStatus holder, and each request chain moves that status to LOADING and then to
 * FAILURE or SUCCESS. The two catalogues load once per view model. While the stored version
 * matches AppConfig's giftVersion, they come from a JSON preference cache instead of the network.
 * The backpack is refetched on every call, and backpack sends cut the local counts through
 * updateBackpackGiftSent rather than reloading.
 */
package com.velmenia.live.business.live.multiaudio.backpack

import live.ApiParams

import app.live.AppConfig
import app.live.ApiResultDataMapper
import app.live.BaseViewModel
import androidx.lifecycle.LifecycleOwner
import app.live.LiveDataHolder
import app.live.RxSchedulers
import app.live.SimpleSubscriber
import com.google.gson.reflect.TypeToken
import app.live.attachLifecycle
import app.live.observeOnMain
import app.live.removeIfMatches
import app.live.replaceEach
import app.live.subscribeOnIO
import com.velmenia.live.business.live.im.core.IMManager
import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.analyticsReportWithArg
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.getPreferenceString
import com.velmenia.live.core.utils.getPreferenceString as readPreference
import com.velmenia.live.core.utils.runOnIO
import com.velmenia.live.core.utils.savePreference
import com.velmenia.live.core.utils.toJson2
import com.velmenia.live.data.been.GiftListBean
import com.velmenia.live.data.been.SendGiftBean
import com.velmenia.live.data.been.charge.MemberBalanceInfo
import com.velmenia.live.data.been.live.multiaudio.GiftSentInfo
import com.velmenia.live.data.been.live.multiaudio.ReqMultiAudioGiftInfo
import kotlin.math.max

class LiveGiftViewModel : BaseViewModel() {

    /**
     * Regular catalogue; setGifts marks its first entry checked when the list is first set.
     */
    val gifts = LiveDataHolder<List<GiftListBean>>()
    val giftsStatus = LiveDataHolder<LoadStatus>()

    val fansGifts = LiveDataHolder<List<GiftListBean>>()
    val fansStatus = LiveDataHolder<LoadStatus>()

    /**
     * Member backpack; each item's count is lowered in place after a backpack send, and items that
     * reach zero are removed.
     */
    val backpack = LiveDataHolder<List<GiftListBean>>()
    val backpackStatus = LiveDataHolder<LoadStatus>()

    /**
     * Returns at once if the catalogue is already loaded. Otherwise it picks one of three sources:
     * a network fetch when the stored version differs, the same fetch when the versions match but
     * the cache is null or empty, or the cached JSON parsed on an IO thread.
     */
    fun requestGiftList() {
        if (gifts.value != null) {
            return
        }

        val version = AppConfig.getInstance().giftVersion

        // The version and the cache are written only inside onNext, so a failed fetch leaves the
        // mismatch in place and the next call goes to the network again.
        if (getPreferenceString("giftVersion", "user_configer") != version) {
            apiService().getGiftList("0", "0")
                    .map(ApiResultDataMapper<List<GiftListBean>>())
                    .subscribeOnIO()
                    .observeOn(RxSchedulers.background())
                    .doOnSubscribe {
                        setGiftsStatus(LoadStatus.LOADING)
                    }
                    .doOnError {
                        setGiftsStatus(LoadStatus.FAILURE)
                    }.doOnComplete {
                        setGiftsStatus(LoadStatus.SUCCESS)
                    }.subscribe(object : SimpleSubscriber<List<GiftListBean>>() {
                        override fun onNext(t: List<GiftListBean>) {
                            // Saving the current version is what lets later calls take the cached
                            // branch; the list itself is stored as JSON under cache_gift.
                            savePreference("giftVersion", AppConfig.getInstance().giftVersion, "user_configer")
                            savePreference("cache_gift", t.toJson2())
                            setGifts(t)
                        }
                    })
        } else {
            val cache = readPreference("cache_gift")
            if (cache == null || cache.isEmpty()) {
                apiService().getGiftList("0", "0")
                        .map(ApiResultDataMapper<List<GiftListBean>>())
                        .subscribeOnIO()
                        .observeOn(RxSchedulers.background())
                        .doOnSubscribe {
                            setGiftsStatus(LoadStatus.LOADING)
                        }
                        .doOnError {
                            setGiftsStatus(LoadStatus.FAILURE)
                        }.doOnComplete {
                            setGiftsStatus(LoadStatus.SUCCESS)
                        }.subscribe(object : SimpleSubscriber<List<GiftListBean>>() {
                            override fun onNext(t: List<GiftListBean>) {
                                savePreference("giftVersion", AppConfig.getInstance().giftVersion, "user_configer")
                                savePreference("cache_gift", t.toJson2())
                                setGifts(t)
                            }
                        })
            } else {
                // Cached path: the JSON is parsed with a TypeToken for List<GiftListBean>, and
                // SUCCESS is reported without going through LOADING.
                runOnIO {
                    val list = Injection.gson.fromJson<List<GiftListBean>>(
                            cache, object : TypeToken<List<GiftListBean>>() {}.type)
                    setGifts(list)
                    setGiftsStatus(LoadStatus.SUCCESS)
                }
            }
        }
    }

    /**
     * Has no early return and no cache, so every call fetches the backpack again.
     */
    fun loadBackpack() {
        apiService().getMemberBagList().map(ApiResultDataMapper<List<GiftListBean>>())
                .subscribeOnIO()
                .observeOnMain()
                .doOnSubscribe {
                    setBackpackStatus(LoadStatus.LOADING)
                }
                .doOnError {
                    setBackpackStatus(LoadStatus.FAILURE)
                }.doOnComplete {
                    setBackpackStatus(LoadStatus.SUCCESS)
                }.subscribe(object : SimpleSubscriber<List<GiftListBean>>() {
                    override fun onNext(t: List<GiftListBean>) {
                        // The first item is marked checked before posting, so a non-empty backpack
                        // always opens with a selection.
                        backpack.postValue(t.also {
                            it.firstOrNull()?.also { there ->
                                there.isChecked = true
                            }
                        })
                    }
                })
    }

    /**
     * Mirrors requestGiftList with "1" as getGiftList's second argument and its own keys,
     * fansGiftVersion and fansGiftList. It still compares against the same AppConfig giftVersion,
     * so one version bump invalidates both caches.
     */
    fun requestFansGiftList() {
        if (fansGifts.value != null) {
            return
        }

        val version = AppConfig.getInstance().giftVersion

        if (getPreferenceString("fansGiftVersion", "user_configer") != version) {
            apiService().getGiftList("0", "1")
                    .map(ApiResultDataMapper<List<GiftListBean>>())
                    .subscribeOnIO()
                    .observeOn(RxSchedulers.background())
                    .doOnSubscribe {
                        setFansStatus(LoadStatus.LOADING)
                    }
                    .doOnError {
                        setFansStatus(LoadStatus.FAILURE)
                    }.doOnComplete {
                        setFansStatus(LoadStatus.SUCCESS)
                    }.subscribe(object : SimpleSubscriber<List<GiftListBean>>() {
                        override fun onNext(t: List<GiftListBean>) {
                            savePreference("fansGiftVersion", AppConfig.getInstance().giftVersion, "user_configer")
                            savePreference("fansGiftList", t.toJson2())
                            setFansGifts(t)
                        }
                    })
        } else {
            val cache = readPreference("fansGiftList")
            if (cache == null || cache.isEmpty()) {
                apiService().getGiftList("0", "1")
                        .map(ApiResultDataMapper<List<GiftListBean>>())
                        .subscribeOnIO()
                        .observeOn(RxSchedulers.background())
                        .doOnSubscribe {
                            setFansStatus(LoadStatus.LOADING)
                        }
                        .doOnError {
                            setFansStatus(LoadStatus.FAILURE)
                        }.doOnComplete {
                            setFansStatus(LoadStatus.SUCCESS)
                        }.subscribe(object : SimpleSubscriber<List<GiftListBean>>() {
                            override fun onNext(t: List<GiftListBean>) {
                                savePreference("fansGiftVersion", AppConfig.getInstance().giftVersion, "user_configer")
                                savePreference("fansGiftList", t.toJson2())
                                setFansGifts(t)
                            }
                        })
            } else {
                runOnIO {
                    val list = Injection.gson.fromJson<List<GiftListBean>>(
                            cache, object : TypeToken<List<GiftListBean>>() {}.type)
                    setFansGifts(list)
                    setFansStatus(LoadStatus.SUCCESS)
                }
            }
        }
    }

    /**
     * Writes only while the holder is empty, so the first list to arrive is kept and any later one
     * is dropped.
     */
    private fun setFansGifts(list: List<GiftListBean>) {
        if (fansGifts.value == null) {
            fansGifts.value = list.checkFirstGift()
        }
    }

    /**
     * Same first-write-wins rule as setFansGifts, applied to the regular catalogue.
     */
    private fun setGifts(list: List<GiftListBean>) {
        if (gifts.value == null) {
            gifts.value = list.checkFirstGift()
        }
    }

    /**
     * Skips the write when the status is already the same value; the two setters below follow the
     * same rule.
     */
    private fun setGiftsStatus(status: LoadStatus) {
        if (giftsStatus.value != status) {
            giftsStatus.value = status
        }
    }

    private fun setBackpackStatus(status: LoadStatus) {
        if (backpackStatus.value != status) {
            backpackStatus.value = status
        }
    }

    private fun setFansStatus(status: LoadStatus) {
        if (fansStatus.value != status) {
            fansStatus.value = status
        }
    }

    /**
     * Sets isChecked on the first entry in place and returns the same list. An empty list comes
     * back unchanged.
     */
    fun List<GiftListBean>.checkFirstGift() = this.also {
        if (this.isEmpty()) {
            return@also
        }
        this.first().isChecked = true
    }

    /**
     * The observer is attached to owner's lifecycle and reports the balance through callback.
     */
    fun loadMemberBalance(owner: LifecycleOwner, callback: (Int) -> Unit) {
        apiService().getMemberBalance().map(ApiResultDataMapper<MemberBalanceInfo>())
                .subscribeOnIO()
                .observeOnMain()
                .subscribe(MemberBalanceObserver(callback).apply { attachLifecycle(owner) })
    }

    /**
     * Resets the selection in the backpack and then in the regular catalogue: every element is
     * unchecked, then the first is checked and the list is posted again. The fans catalogue is
     * left as it is.
     */
    fun clearBackpackGiftSelected() {
        if (backpack.value != null) {
            val list = backpack.value ?: return
            backpack.postValue(list.replaceEach { element ->
                element.also { ele ->
                    ele.isChecked = false
                }
            }.also {
                it.firstOrNull()?.also { there ->
                    there.isChecked = true
                }
            })
        }

        if (gifts.value != null) {
            val list = gifts.value ?: return
            gifts.postValue(list.replaceEach { element ->
                element.also { ele ->
                    ele.isChecked = false
                }
            }.also {
                it.firstOrNull()?.also { there ->
                    there.isChecked = true
                }
            })
        }
    }

    /**
     * The count and ids are sent as strings. Unlike the backpack sends, success here leaves the
     * backpack list unchanged; SendGiftObserver hands the response to callback and relays the room
     * message.
     */
    fun sendGift(owner: LifecycleOwner, count: Int, gift: GiftListBean, receiveMemberId: Int, roomNo: Int, roomId: Int, callback: (SendGiftBean) -> Unit) {
        apiService().sendGift(ApiParams.getInstance().requestGift(
                "$count",
                "${gift.id}",
                "$receiveMemberId",
                "$roomNo",
                "$roomId"))
                .map(ApiResultDataMapper<SendGiftBean>())
                .subscribeOnIO()
                .observeOnMain()
                .subscribe(SendGiftObserver(gift, callback, roomNo).apply { attachLifecycle(owner) })
    }

    /**
     * Backpack send with no caller callback. On success the local backpack count drops by count
     * and an encrypted message goes to the room.
     */
    fun sendGiftSilently(count: Int, gift: GiftListBean, receiveMemberId: Int, roomNo: Int, roomId: Int) {
        apiService().sendBag(ApiParams.getInstance().requestGiftRelation(
                "$count",
                "${gift.id}",
                "$receiveMemberId",
                "$roomNo",
                "$roomId",
                gift.relationType))
                .map(ApiResultDataMapper<SendGiftBean>())
                .subscribeOnIO()
                .observeOnMain()
                .subscribe(object : SimpleSubscriber<SendGiftBean>() {
                    override fun onNext(t: SendGiftBean) {
                        // Analytics and the local count update run only on success, because onNext
                        // is reached only after the response maps without error.
                        analyticsReportWithArg("GiftsSendSuc", gift.id.toString())
                        updateBackpackGiftSent(gift.id, count)

                        // The encrypted room message is sent only when the response carries
                        // msgInfo.
                        t.msgInfo?.let { encrypt ->
                            IMManager.sendEncrypted(roomNo, encrypt.aseSignature, encrypt.rsaSignature)
                        }
                    }
                })
    }

    /**
     * The request body is ReqMultiAudioGiftInfo serialized to JSON, naming all receivers at once.
     * The observer passes the returned diamond and room-owner gold figures to callback.
     */
    fun sendMultiAudioGift(owner: LifecycleOwner, count: Int, gift: GiftListBean, memberIds: List<Int>, roomNo: Int, callback: (Int, Int) -> Unit) {
        val info = ReqMultiAudioGiftInfo(
                amount = count,
                giftId = gift.id,
                receiveMemberIdList = memberIds,
                roomNo = roomNo
        )
        val json = info.toJson2()
        apiService().giveGiftToMemberList(json).map(ApiResultDataMapper<GiftSentInfo>())
                .subscribeOnIO()
                .observeOnMain()
                .subscribe(SendMultiAudioGiftObserver(gift, callback, roomNo).apply { attachLifecycle(owner) })
    }

    /**
     * Backpack version of the multi-member send. It has no caller callback and updates the local
     * backpack on success.
     */
    fun sendMultiAudioGiftSilently(count: Int, gift: GiftListBean, memberIds: List<Int>, roomNo: Int) {
        val info = ReqMultiAudioGiftInfo(
                amount = count,
                giftId = gift.id,
                receiveMemberIdList = memberIds,
                roomNo = roomNo
        )
        val json = info.toJson2()
        apiService().sendBagGiftToMemberList(json).map(ApiResultDataMapper<GiftSentInfo>())
                .subscribeOnIO()
                .observeOnMain()
                .subscribe(object : SimpleSubscriber<GiftSentInfo>() {
                    override fun onNext(t: GiftSentInfo) {
                        analyticsReportWithArg("GiftsSendSuc", gift.id.toString())
                        // The deduction covers every receiver: sending 3 to 4 members lowers the
                        // item by 12.
                        updateBackpackGiftSent(gift.id, count * memberIds.size)
                        // Relays the room message only when the response carries encryptInfo.
                        t.encryptInfo?.let { encrypt ->
                            IMManager.sendEncrypted(roomNo, encrypt.aseSignature, encrypt.rsaSignature)
                        }
                    }
                })
    }

    /**
     * Finds the first backpack item with giftId, clamps its new count at 0, then posts the list
     * without entries whose count is 0 or less. Example: an item holding 10 sent 3 times to 4
     * members goes to max(0, -2) = 0 and is removed. If no item matches, nothing is posted.
     */
    private fun updateBackpackGiftSent(giftId: Int, count: Int) {
        if (backpack.value != null) {
            val list = backpack.value ?: return
            list.firstOrNull { element -> element.id == giftId }?.let { ele ->
                ele.count = max(0, ele.count - count)
                backpack.postValue(list.removeIfMatches { e -> e.count <= 0 })
            }
        }
    }
}
