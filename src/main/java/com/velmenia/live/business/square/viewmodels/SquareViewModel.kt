/*
 * Runs the square screen's server calls through one helper, answer, which subscribes on an IO
 * thread, observes on the main thread and prints errors. Results go either to LiveData fields
 * (voice match state, square info, recommended rooms, nearby users) or to a callback. A callback
 * is skipped once its fragment is no longer added, or its activity is finishing. refresh also
 * copies the gender-fill flag into the shared AppRtmCallManager.callInfoB. showBuyDialog reads the
 * match count from that same object before offering a purchase.
 */
package com.velmenia.live.business.square.viewmodels

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.square.VoiceMatchP
import io.reactivex.Observable
import android.app.Activity
import androidx.fragment.app.FragmentActivity
import live.ApiParams
import common.PayDialog
import com.velmenia.live.R
import com.velmenia.live.core.utils.showToast
import app.live.RequestParams
import com.velmenia.live.business.square.AppRtmCallManager
import com.velmenia.live.data.been.MemberSignProfitDetail
import com.velmenia.live.data.been.SignInfoBean
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.square.RecoRoomB
import com.velmenia.live.data.been.square.SquareInfoP
import com.velmenia.live.data.been.square.SquareUserB

/**
 * The square's voice match: the member's match state from the server, and the calls that change
 * it. Answers reach a fragment's callback only while it is still added.
 */
class SquareViewModel : ViewModel() {

    val voiceMatchData = MutableLiveData<VoiceMatchP>()

    /**
     * A null owner means no lifecycle check, so the callback runs whenever the answer arrives. The
     * isAdded test happens on the main thread at delivery, not when the request is made.
     */
    private fun <T> Observable<ApiResult<T>>.answer(owner: Fragment?, callback: (ApiResult<T>) -> Unit) {
        subscribeOnIO().observeOnMain().subscribe({
            if (owner == null || owner.isAdded) callback(it)
        }, { it.printStackTrace() })
    }

    /**
     * Only non-null match state is posted, so an answer without data leaves the last
     * voiceMatchData value in place.
     */
    private fun Observable<ApiResult<VoiceMatchP>>.post() = answer(null) { r ->
        r.data?.let { voiceMatchData.value = it }
    }

    /**
     * The raw ApiResult goes to the callback, which must read errcode and data itself.
     * voiceMatchData is not updated here.
     */
    fun startMatch(owner: Fragment, topicUuid: String, matchType: Int, callback: (ApiResult<Any>) -> Unit) {
        apiService().startVoiceMatch(matchType, topicUuid).answer(owner, callback)
    }

    /**
     * Fetches the current match state and posts it to voiceMatchData.
     */
    fun refreshMatch() = apiService().getVoiceMatch().post()

    /** Leaves the match (or the match found): the answer's state is posted. */
    fun requestMatch() = apiService().cancelVoiceMatch().post()

    fun buy(owner: Fragment, type: Int, callback: (ApiResult<Any>) -> Unit) {
        apiService().buyVoiceMatch(type).answer(owner, callback)
    }

    /**
     * An answer with null data never reaches the callback, so the caller gets no signal in that
     * case.
     */
    fun submitMatch(owner: Fragment, matchType: Int, memberId: Int, topicUuid: String?, status: Int, callback: (VoiceMatchP) -> Unit) {
        apiService().submitVoiceMatch(matchType, memberId, topicUuid, status).answer(owner) { r ->
            r.data?.let(callback)
        }
    }

    val squareInfo = MutableLiveData<SquareInfoP>()
    val recommendRooms = MutableLiveData<List<RecoRoomB>>()
    val squareUsers = MutableLiveData<List<SquareUserB>>()
    val lastRefreshTime = MutableLiveData<Long>()

    /** Loads the square page; a member with no gender (unFillGender 1) must pick one before matching. */
    fun refresh(owner: Fragment) {
        apiService().getSquareInfo().answer(owner) { r ->
            r.data?.let {
                // If the answer has no unFillGender, it counts as 1, the must-pick-a-gender case.
                AppRtmCallManager.callInfoB.isHaveSex = it.unFillGender ?: 1
                squareInfo.value = it
                // A missing room list becomes an empty list, so recommendRooms observers never
                // receive null.
                recommendRooms.value = it.recoRoomInfos.orEmpty()
            }
        }
    }

    fun loadSquareUsers(refresh: Boolean, gender: Int?, matchType: Int?, city: String?, latitude: Double, longitude: Double) {
        // refresh is sent as 1 or 0. The position goes as one "latitude,longitude" string, so 31.2
        // and 121.5 give "31.2,121.5".
        apiService().getSquareUsers(if (refresh) 1 else 0, gender, matchType, city, "$latitude,$longitude").answer(null) { r ->
            r.data?.let { squareUsers.value = it }
        }
    }

    fun matchUser(activity: Activity, memberId: Int, friendStatus: Int, callback: (ApiResult<Map<String, Any>>) -> Unit) {
        // The check is on the activity, not a fragment; the raw result with its map is passed on.
        apiService().matchSquareUser(memberId, friendStatus).answer(null) { if (!activity.isFinishing) callback(it) }
    }

    fun likeMember(memberId: Int) {
        // The answer is ignored. The member id is sent as a string, with -1 and an empty string as
        // the other arguments of requestOwnerRoom.
        apiService().follow(ApiParams.getInstance().requestOwnerRoom("$memberId", -1, "")).answer(null) {}
    }

    fun getSignDetails(owner: Fragment, callback: (List<MemberSignProfitDetail>) -> Unit) {
        apiService().getSignInGiftDetail().answer(owner) { r -> r.data?.let(callback) }
    }

    fun checkSign(owner: Fragment, callback: (SignInfoBean) -> Unit) {
        apiService().querySignInfo().answer(owner) { r -> r.data?.let(callback) }
    }

    fun randomMatch(owner: Fragment, callback: (LiveListPageBean.LiveItemPageBean) -> Unit) {
        // RecoRoomB.covert turns the room found into the live-list item type the callback takes.
        apiService().randomSquareRoom().answer(owner) { r -> r.data?.let { callback(RecoRoomB.covert(it)) } }
    }

    fun uploadLocation(position: String, city: String, country: String, callback: (ApiResult<*>) -> Unit) {
        val params = RequestParams.Builder().put("position", position).put("city", city).put("country", country).build()
        // The callback gets every answer that arrives, whatever its errcode. A request that throws
        // only prints its error.
        apiService().commitPosition(params).answer(null) { callback(it) }
    }

    /** With no matches left, offers one for diamonds, as the match dialog does. */
    fun showBuyDialog(activity: FragmentActivity) {
        // Returns without a dialog while callInfoB still has matches; a count of zero or below
        // shows it.
        if (AppRtmCallManager.callInfoB.matchCount > 0) return
        // The price in the text comes from the SQUARE_VOICE_MATCH_BUY_AMOUNT config value,
        // converted to Int.
        PayDialog.Builder(activity).setup(object : PayDialog.Listener {
            override fun onSelect(value: Int?) {
                // Only choice 0 buys. The success toast shows only for errcode 0, and any other
                // answer stays silent.
                if (value == 0) apiService().buyVoiceMatch(0).answer(null) { if (it.errcode == 0) showToast(R.string.txt_square_voice_buy_success) }
            }
        }, activity.getString(R.string.txt_square_voice_not_enough), activity.getString(R.string.txt_square_voice_buy_time,
            app.live.AppConfig.getInstance().getConfigValue("SQUARE_VOICE_MATCH_BUY_AMOUNT")?.toInt()), "").show()
    }
}
