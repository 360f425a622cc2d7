/*
 * Runs the moderation and social actions offered for one member of a live room, and caches member
 * details in memberDetail keyed by room and user. Each action builds its parameters with
 * ApiParams, calls apiService on an IO scheduler, and handles the response on the main thread. On
 * success, an action reports analytics, shows a toast, runs a callback, or patches that member's
 * cached bean through one of the update methods. Entries enter the map through putMemberDetail,
 * which fetchMemberDetail calls. Until putMemberDetail has put a map in the holder, every update
 * method leaves value null.
 */
package com.velmenia.live.business.live.video.roominfo.member

import android.content.Context
import live.ApiParams
import app.live.ApiResultDataMapper
import app.live.ApiResultTransformer
import app.live.BaseViewModel
import androidx.lifecycle.LifecycleOwner
import app.live.LiveDataHolder
import app.live.LoadingObserver
import app.live.SimpleSubscriber
import app.live.observeOnMain
import app.live.putEntry
import app.live.replaceValue
import app.live.subscribeOnIO
import com.velmenia.live.R
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.core.utils.showToast
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.FollowBean
import com.velmenia.live.data.been.MemberDetailBean

class LiveMemberDetailViewModel : BaseViewModel() {

    //房间id - 用户id : 用户信息
    //livedata => 数据观察...
    val memberDetail: LiveDataHolder<Map<String, MemberDetailBean>> =
        LiveDataHolder()

    /**
     * On success this only reports BlockSuc and shows the blocked toast; the cached detail for
     * this member is not changed.
     */
    fun blockMember(roomNo: Int, userId: Int) {
        apiService().blackRoomUser(ApiParams.getInstance()
            .requestBlack(roomNo.toString(), userId.toString(), "1"))
            .compose(ApiResultTransformer())
            .observeOnMain()
            .subscribeOnIO()
            .subscribe(BlockObserver())
    }

    /**
     * Reports the member with reportType, passing the ids as strings and an empty third field;
     * success shows a toast and leaves the cache alone.
     */
    fun reportMember(roomNo: Int, userId: Int, reportType: String) {
        apiService().createReport(ApiParams.getInstance()
            .requestReportRoom(roomNo.toString(), userId.toString(), "", reportType))
            .compose(ApiResultTransformer())
            .observeOnMain()
            .subscribeOnIO()
            .subscribe(ReportObserver())
    }

    fun kickOutMember(context: Context, lifecycleOwner: LifecycleOwner,
                      roomNo: Int, userId: Int, callback: () -> Unit) {
        // context and lifecycleOwner are handed to KickOutObserver twice, once as context and
        // owner and once as toastContext and toastOwner. The cache is not touched here, so
        // callback is the caller's only signal that the kick went through.
        apiService().kickOutRoom(ApiParams.getInstance().requestRoomMember(roomNo.toString(), userId.toString()))
            .compose(ApiResultTransformer())
            .observeOnMain()
            .subscribeOnIO()
            .subscribe(KickOutObserver(callback, context, lifecycleOwner, context, lifecycleOwner))
    }

    /**
     * The cached bean gets isShutUp = 1 only inside onNext, after the server call succeeds; no
     * local change is made before the response.
     */
    fun muteMember(roomNo: Int, userId: Int) {
        apiService().muteRoomUser(ApiParams.getInstance().requestRoomMemberById(roomNo.toString(), userId.toString()))
            .compose(ApiResultTransformer())
            .observeOnMain()
            .subscribeOnIO()
            .subscribe(object : SimpleSubscriber<ApiResult<*>>() {
                override fun onNext(t: ApiResult<*>) {
                    updateMuteState(roomNo, userId, true)
                }
            })
    }

    fun updateMuteState(roomNo: Int, userId: Int, isMute: Boolean) {
        // Sets isShutUp to 1 when muted and 0 otherwise. This does nothing when no map is held yet.
        memberDetail.value = memberDetail.value?.replaceValue(memberKey(roomNo, userId)) { value ->
            value.apply {
                // apply changes the bean the map already holds and returns that same bean. The
                // bean object itself is therefore altered, whatever kind of map replaceValue
                // returns.
                isShutUp = if (isMute) 1 else 0
            }
        }
    }

    /**
     * onNext reports SetAdminSuc and shows the admin_set toast before patching the cache. Those
     * two steps run even when no map is held yet, which makes the patch do nothing.
     */
    fun setAdmin(roomNo: Int, userId: Int) {
        apiService().setRoomAdmin(ApiParams.getInstance().requestRoomMemberById(roomNo.toString(), userId.toString()))
            .compose(ApiResultTransformer())
            .observeOnMain()
            .subscribeOnIO()
            .subscribe(object : SimpleSubscriber<ApiResult<*>>() {
                override fun onNext(t: ApiResult<*>) {
                    analyticsReport("SetAdminSuc")
                    showToast(R.string.admin_set)
                    updateAdminState(roomNo, userId, true)
                }
            })
    }

    /**
     * removeAdmin shows no toast and reports no event; on success identity is set to 1 whatever it
     * was, so a member whose identity was 2 also ends with 1.
     */
    fun removeAdmin(roomNo: Int, userId: Int) {
        apiService().cancelRoomAdmin(ApiParams.getInstance().requestRoomMemberById(roomNo.toString(), userId.toString()))
            .compose(ApiResultTransformer())
            .observeOnMain()
            .subscribeOnIO()
            .subscribe(object : SimpleSubscriber<ApiResult<*>>() {
                override fun onNext(t: ApiResult<*>) {
                    updateAdminState(roomNo, userId, false)
                }
            })
    }

    fun updateAdminState(roomNo: Int, userId: Int, isAdmin: Boolean) {
        memberDetail.value = memberDetail.value?.replaceValue(memberKey(roomNo, userId)) { value ->
            value.apply {
                // Sets identity to 3 for an admin and 1 otherwise (the room item's scale). This
                // does nothing when no map is held yet.
                identity = if (isAdmin) 3 else 1
            }
        }
    }

    /**
     * Unlike the other calls, the response goes through ApiResultDataMapper into a FollowBean. The
     * bean is not read; only the success sets isFollowMember to 1. requestOwnerRoom takes userId
     * first and roomNo third.
     */
    fun followMember(roomNo: Int, userId: Int) {
        apiService().follow(ApiParams.getInstance().requestOwnerRoom(userId.toString(), 0, roomNo.toString()))
            .map(ApiResultDataMapper<FollowBean>())
            .observeOnMain()
            .subscribeOnIO()
            .subscribe(object : SimpleSubscriber<FollowBean>() {
                override fun onNext(t: FollowBean) {
                    updateFollowState(roomNo, userId, true)
                }
            })
    }

    /**
     * Sends the same requestOwnerRoom parameters as followMember, but to cancelFollow. Success
     * sets isFollowMember to 0.
     */
    fun unfollowMember(roomNo: Int, userId: Int) {
        apiService().cancelFollow(ApiParams.getInstance().requestOwnerRoom(userId.toString(), 0, roomNo.toString()))
            .compose(ApiResultTransformer())
            .observeOnMain()
            .subscribeOnIO()
            .subscribe(object : SimpleSubscriber<ApiResult<*>>() {
                override fun onNext(t: ApiResult<*>) {
                    updateFollowState(roomNo, userId, false)
                }
            })
    }

    /**
     * 更新用户信息 关注状态
     *
     * @param isFollowing true 正在关注
     */
    fun updateFollowState(roomNo: Int, userId: Int, isFollowing: Boolean) {
        logDebug("updateFollowState start $roomNo $userId $isFollowing")

        // When no map is held yet, this is skipped and value stays null.
        memberDetail.value = memberDetail.value?.replaceValue(memberKey(roomNo, userId)) { value ->
            value.apply {
                isFollowMember = if (isFollowing) 1 else 0
            }
        }

        logDebug("updateFollowState end $roomNo $userId $isFollowing")
    }

    /**
     * Unlike updateFollowState, the result of replaceValue is dropped and value is never
     * reassigned. Only the change that apply makes to the bean itself can take effect.
     */
    fun updateFollowStateWithoutObserver(roomNo: Int, userId: Int, isFollowing: Boolean) {
        memberDetail.value?.replaceValue(memberKey(roomNo, userId)) { value ->
            value.apply {
                isFollowMember = if (isFollowing) 1 else 0
            }
        }
    }

    /**
     * requestMemberRoom takes userId before roomNo, the reverse of this method's parameters. The
     * fetched bean is stored under memberKey through putMemberDetail.
     */
    fun fetchMemberDetail(roomNo: Int, userId: Int) {
        apiService().getMemberDetail(ApiParams.getInstance().requestMemberRoom(userId.toString(), roomNo.toString()))
            .map(ApiResultDataMapper<MemberDetailBean>())
            .observeOnMain()
            .subscribeOnIO()
            .subscribe(object : SimpleSubscriber<MemberDetailBean>() {
                override fun onNext(t: MemberDetailBean) {
                    putMemberDetail(roomNo, userId, t)
                }
            })
    }

    fun putMemberDetail(roomNo: Int, userId: Int, detail: MemberDetailBean) {
        // When no map is held yet, this starts from an empty map, so the first fetched detail
        // creates it.
        memberDetail.value = (memberDetail.value
            ?: mapOf()).putEntry(memberKey(roomNo, userId), detail)
    }

    /**
     * Joins the two ids with a hyphen, so room 12 and user 345 give "12-345". Every read and write
     * of the map goes through this key.
     */
    fun memberKey(roomNo: Int, userId: Int): String = "$roomNo-$userId"

    /**
     * Forwards toastContext and toastOwner to LoadingObserver, and on success reports KickOutSuc
     * before running callback.
     */
    class KickOutObserver constructor(
        val callback: () -> Unit,
        context: Context,
        owner: LifecycleOwner,
        toastContext: Context,
        toastOwner: LifecycleOwner
    ) : LoadingObserver<ApiResult<*>>(toastContext, toastOwner) {

        override fun onNext(t: ApiResult<*>) {
            analyticsReport("KickOutSuc")
            callback()
        }
    }

    /**
     * Each blockMember call makes its own instance; it keeps no state and does nothing with the
     * response body.
     */
    class BlockObserver : SimpleSubscriber<ApiResult<*>>() {
        override fun onNext(t: ApiResult<*>) {
            analyticsReport("BlockSuc")
            showToast(R.string.blocked)
        }

    }

    /**
     * Shows the success toast only. Neither reportType nor the member's cached detail is looked at
     * here.
     */
    class ReportObserver : SimpleSubscriber<ApiResult<*>>() {

        override fun onNext(t: ApiResult<*>) {
            showToast(R.string.report_success_toast)
        }
    }
}
