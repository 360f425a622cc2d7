/*
 * Carries out the actions of a dynamic's detail screen: deleting it or a comment, following its
 * owner, praising, commenting and reporting. Each action sends a request built by ApiParams
 * through apiService, subscribes on IO and observes on the main thread. Each subscription is tied
 * to owner through attachLifecycle. Results reach view as flags where true means errcode 0.
 * deleteDynamic, praiseDynamic, postComment and reportDynamic first compose ApiResultTransformer,
 * while deleteComment and both follow requests do not.
 */
package app.live

import live.ApiParams

import com.velmenia.live.business.live.utils.sensitive.SensitiveFilterHelper
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.FollowBean
import androidx.lifecycle.LifecycleOwner

/**
 * view receives every result from this presenter, and owner bounds the lifetime of each
 * subscription.
 */
class DynamicPresenter(val view: DynamicDetailView, private val owner: LifecycleOwner)
    : DynamicDetailPresenter {

    override fun deleteDynamic(dynamicId: Int) {
        // The dynamic with this id is deleted, and errcode 0 counts as success.
        apiService().deleteDynamic(ApiParams.getInstance().requestDynamicById(dynamicId))
            .compose(ApiResultTransformer())
            .subscribeOnIO()
            .observeOnMain()
            .subscribe(object : SimpleSubscriber<ApiResult<Any?>>() {
                override fun onNext(apiResult: ApiResult<Any?>) {
                    super.onNext(apiResult)
                    // Any nonzero errcode is reported as false. Stream errors go to
                    // SimpleSubscriber's own onError, so this method makes no view call for them.
                    view.onDynamicDeleted(apiResult.errcode == 0)
                }
            }.attachLifecycle(owner))
    }

    override fun deleteComment(commentId: Int) {
        // This chain has no ApiResultTransformer, so whatever ApiResult arrives is judged only by
        // its errcode.
        apiService().deleteComment(ApiParams.getInstance().requestComment(commentId))
            .subscribeOnIO()
            .observeOnMain()
            .subscribe(object : SimpleSubscriber<ApiResult<Any?>>() {
                override fun onNext(apiResult: ApiResult<Any?>) {
                    super.onNext(apiResult)
                    // The qualified this picks the presenter's view rather than a member of the
                    // anonymous subscriber.
                    this@DynamicPresenter.view.onCommentDeleted(apiResult.errcode == 0)
                }
            }.attachLifecycle(owner))
    }

    /**
     * When isFollowing is true the member is unfollowed, and when false followed. In both branches
     * onFollowChanged gets whether the request succeeded, not the new follow state.
     */
    override fun changeFollow(dynamicId: Int, isFollowing: Boolean, roomOwnerId: String, roomId: Int, roomNo: String) {
        if (!isFollowing) {
            // Both branches build the same params from roomOwnerId, roomId and roomNo. Only the
            // endpoint and the result type differ.
            val params = ApiParams.getInstance().requestOwnerRoom(roomOwnerId, roomId, roomNo)
            apiService().follow(params).subscribeOnIO().observeOnMain()
                .subscribe(object : SimpleSubscriber<ApiResult<FollowBean?>>() {
                    override fun onNext(apiResult: ApiResult<FollowBean?>) {
                        super.onNext(apiResult)
                        val errcode = apiResult.errcode
                        // For example, errcode 0 gives onFollowChanged(dynamicId, true), and
                        // errcode 3 gives false.
                        if (errcode == 0)
                            view.onFollowChanged(dynamicId, true)
                        else
                            view.onFollowChanged(dynamicId, false)
                    }
                }.attachLifecycle(owner))
        } else {
            //取消关注
            val params = ApiParams.getInstance().requestOwnerRoom(roomOwnerId, roomId, roomNo)
            // The cancel result is typed ApiResult<Any?>, and only its errcode is read.
            apiService().cancelFollow(params).subscribeOnIO().observeOnMain()
                .subscribe(object : SimpleSubscriber<ApiResult<Any?>>() {
                    override fun onNext(apiResult: ApiResult<Any?>) {
                        super.onNext(apiResult)
                        val errcode = apiResult.errcode
                        if (errcode == 0)
                            view.onFollowChanged(dynamicId, true)
                        else
                            view.onFollowChanged(dynamicId, false)
                    }
                }.attachLifecycle(owner))
        }
    }

    /**
     * A praiseType of 1 logs a thumb given and 2 a thumb withdrawn, while other values log nothing.
     * The view is told the result even on failure.
     */
    override fun praiseDynamic(praiseType: Int, dynamicId: Int) {
        // praiseType goes both into the request and into the choice of analytics event below.
        apiService().praiseDynamic(ApiParams.getInstance().requestTypeDynamicOnly(praiseType, dynamicId))
            .compose(ApiResultTransformer<ApiResult<Any?>>())
            .subscribeOnIO()
            .observeOnMain().subscribe({
                // Analytics are reported before the view is told, and only when errcode is 0.
                if (it.errcode == 0) {
                    when (praiseType) {
                        1 -> {
                            analyticsReport("BlogGiveThumb")
                        }
                        2 -> {
                            analyticsReport("BlogWithdrawnThumb")
                        }
                    }
                }
                view.onPraised(dynamicId, it.errcode == 0)
            }, {
                // A stream error carries no ApiResult, so false is sent directly.
                view.onPraised(dynamicId, false)
            }).attachLifecycle(owner)
    }

    override fun postComment(dynamicId: Int, content: String, replyCommentId: Int) {
        // Content passes through SensitiveFilterHelper before sending, and a null filter result is
        // sent as an empty string.
        val filterText = SensitiveFilterHelper.filterText(content)
        apiService().doComment(ApiParams.getInstance().requestPostComment(dynamicId, filterText ?: "", replyCommentId))
            .compose(ApiResultTransformer()).subscribeOnIO().observeOnMain()
            .subscribe(object : SimpleSubscriber<ApiResult<Any?>>() {
                override fun onNext(apiResult: ApiResult<Any?>) {
                    super.onNext(apiResult)
                    // A nonzero errcode logs nothing and skips onCommentPosted, so this method
                    // only ever passes true to the view.
                    if (apiResult.errcode == 0) {
                        // A replyCommentId of -1 logs "BlogComment", and any other id logs
                        // "BlogCommentSendSuc".
                        if (replyCommentId != -1) {
                            analyticsReport("BlogCommentSendSuc")
                        } else {
                            analyticsReport("BlogComment")
                        }
                        // replyCommentId, including -1, is passed back unchanged.
                        this@DynamicPresenter.view.onCommentPosted(replyCommentId, true)
                    }
                }
            }.attachLifecycle(owner))
    }

    override fun reportDynamic(dynamicId: String, reportType: String) {
        // Success only shows a toast through ReportObserver, and view is not notified.
        apiService().reportDynamic(ApiParams.getInstance().requestReport(dynamicId, reportType))
            .compose(ApiResultTransformer())
            .subscribeOnIO()
            .observeOnMain()
            .subscribe(ReportObserver().attachLifecycle(owner))
    }

}
