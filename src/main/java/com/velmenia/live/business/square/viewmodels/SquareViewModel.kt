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

/**
 * The square's voice match: the member's match state from the server, and the calls that change
 * it. Answers reach a fragment's callback only while it is still added.
 */
class SquareViewModel : ViewModel() {

    val voiceMatchData = MutableLiveData<VoiceMatchP>()

    private fun <T> Observable<ApiResult<T>>.answer(owner: Fragment?, callback: (ApiResult<T>) -> Unit) {
        subscribeOnIO().observeOnMain().subscribe({
            if (owner == null || owner.isAdded) callback(it)
        }, { it.printStackTrace() })
    }

    private fun Observable<ApiResult<VoiceMatchP>>.post() = answer(null) { r ->
        r.data?.let { voiceMatchData.value = it }
    }

    fun startMatch(owner: Fragment, topicUuid: String, matchType: Int, callback: (ApiResult<Any>) -> Unit) {
        apiService().startVoiceMatch(matchType, topicUuid).answer(owner, callback)
    }

    fun refreshMatch() = apiService().getVoiceMatch().post()

    /** Leaves the match (or the match found): the answer's state is posted. */
    fun requestMatch() = apiService().cancelVoiceMatch().post()

    fun buy(owner: Fragment, type: Int, callback: (ApiResult<Any>) -> Unit) {
        apiService().buyVoiceMatch(type).answer(owner, callback)
    }

    fun submitMatch(owner: Fragment, matchType: Int, memberId: Int, topicUuid: String?, status: Int, callback: (VoiceMatchP) -> Unit) {
        apiService().submitVoiceMatch(matchType, memberId, topicUuid, status).answer(owner) { r ->
            r.data?.let(callback)
        }
    }
}
