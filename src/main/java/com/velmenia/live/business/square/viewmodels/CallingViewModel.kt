/*
 * Keeps the calling screen's topic in a LiveData and fetches the other member's details. Both
 * requests run on an IO thread and deliver on the main thread, and errors are only printed. A new
 * topic is posted to topicLiveData for observers. Member details go straight to the caller's
 * callback, and are dropped if the activity has been destroyed by then.
 */
package com.velmenia.live.business.square.viewmodels

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.live.ApiResultDataMapper
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.MemberDetailBean
import com.velmenia.live.data.been.square.TopicMatchB
import live.ApiParams

/** The calling screen: the call's topic and the other member's details. */
class CallingViewModel : ViewModel() {

    val topicLiveData = MutableLiveData<TopicMatchB>()

    /** Asks for another topic than the current one; the new one is posted. */
    fun changeTopic(topicUuid: String?) {
        // ApiResultDataMapper maps the response to a TopicMatchB before it is posted. A failed
        // request leaves topicLiveData holding the previous topic.
        apiService().changeVoiceTopic(topicUuid).map(ApiResultDataMapper<TopicMatchB>())
            .subscribeOnIO().observeOnMain()
            .subscribe({ topicLiveData.value = it }, { it.printStackTrace() })
    }

    fun loadMemberDetail(activity: FragmentActivity, memberId: String, callback: (MemberDetailBean) -> Unit) {
        // The isDestroyed check runs on the main thread when the answer arrives, so the callback
        // is skipped once the screen is gone.
        apiService().getMemberDetail(ApiParams.getInstance().requestMemberRoom(memberId, ""))
            .map(ApiResultDataMapper<MemberDetailBean>())
            .subscribeOnIO().observeOnMain()
            .subscribe({ if (!activity.isDestroyed) callback(it) }, { it.printStackTrace() })
    }
}
