package app.live

import live.ApiParams

import com.velmenia.live.business.live.utils.sensitive.SensitiveFilterHelper
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.FollowBean
import androidx.lifecycle.LifecycleOwner

/**
 * Every request is attached to the owner's lifecycle, and results reach the view on the main
 * thread.
 */
class DynamicPresenter(val view: DynamicDetailView, private val owner: LifecycleOwner)
    : LiveEventListener {

    override fun onStatusChanged(index: Int) {
        // The index is sent as the dynamic to delete, and errcode 0 counts as success.
        apiService().deleteDynamic(ApiParams.getInstance().requestDynamicById(index))
            .compose(ApiResultTransformer())
            .subscribeOnIO()
            .observeOnMain()
            .subscribe(object : SimpleSubscriber<ApiResult<Any?>>() {
                override fun onNext(apiResult: ApiResult<Any?>) {
                    super.onNext(apiResult)
                    view.onDynamicDeleted(apiResult.errcode == 0)
                }
            }.attachLifecycle(owner))
    }

    override fun onIndexChanged(commentId: Int) {
        // No ApiResultTransformer is composed here, so the raw ApiResult reaches onNext. Errcode 0
        // counts as success.
        apiService().deleteComment(ApiParams.getInstance().requestComment(commentId))
            .subscribeOnIO()
            .observeOnMain()
            .subscribe(object : SimpleSubscriber<ApiResult<Any?>>() {
                override fun onNext(apiResult: ApiResult<Any?>) {
                    super.onNext(apiResult)
                    this@DynamicPresenter.view.onCommentDeleted(apiResult.errcode == 0)
                }
            }.attachLifecycle(owner))
    }

    /**
     * When isFlow is true the member is unfollowed, and when false followed. In both branches
     * onFollowResult gets whether the request succeeded, not the new follow state.
     */
    override fun onStateUpdated(position: Int, isFlow: Boolean, roomOwnerId: String, roomId: Int, roomNo: String) {
        if (!isFlow) {
            val params = ApiParams.getInstance().requestOwnerRoom(roomOwnerId, roomId, roomNo)
            apiService().follow(params).subscribeOnIO().observeOnMain()
                .subscribe(object : SimpleSubscriber<ApiResult<FollowBean?>>() {
                    override fun onNext(apiResult: ApiResult<FollowBean?>) {
                        super.onNext(apiResult)
                        val errcode = apiResult.errcode
                        if (errcode == 0)
                            view.onFollowChanged(position, true)
                        else
                            view.onFollowChanged(position, false)
                    }
                }.attachLifecycle(owner))
        } else {
            //取消关注
            val params = ApiParams.getInstance().requestOwnerRoom(roomOwnerId, roomId, roomNo)
            apiService().cancelFollow(params).subscribeOnIO().observeOnMain()
                .subscribe(object : SimpleSubscriber<ApiResult<Any?>>() {
                    override fun onNext(apiResult: ApiResult<Any?>) {
                        super.onNext(apiResult)
                        val errcode = apiResult.errcode
                        if (errcode == 0)
                            view.onFollowChanged(position, true)
                        else
                            view.onFollowChanged(position, false)
                    }
                }.attachLifecycle(owner))
        }
    }

    /**
     * An index of 1 logs a thumb given and 2 a thumb withdrawn, while other values log nothing.
     * The view is told the result even on failure.
     */
    override fun onRangeChanged(index: Int, position: Int) {
        apiService().praiseDynamic(ApiParams.getInstance().requestTypeDynamicOnly(index, position))
            .compose(ApiResultTransformer<ApiResult<Any?>>())
            .subscribeOnIO()
            .observeOnMain().subscribe({
                if (it.errcode == 0) {
                    when (index) {
                        1 -> {
                            analyticsReport("BlogGiveThumb")
                        }
                        2 -> {
                            analyticsReport("BlogWithdrawnThumb")
                        }
                    }
                }
                view.onPraised(position, it.errcode == 0)
            }, {
                view.onPraised(position, false)
            }).attachLifecycle(owner)
    }

    override fun onItemUpdated(dynamicId: Int, content: String, index: Int) {
        // The text is filtered before sending, and a null filter result sends an empty string.
        val filterText = SensitiveFilterHelper.filterText(content)
        apiService().doComment(ApiParams.getInstance().requestPostComment(dynamicId, filterText ?: "", index))
            .compose(ApiResultTransformer()).subscribeOnIO().observeOnMain()
            .subscribe(object : SimpleSubscriber<ApiResult<Any?>>() {
                override fun onNext(apiResult: ApiResult<Any?>) {
                    super.onNext(apiResult)
                    // On a non-zero errcode the view is not notified at all.
                    if (apiResult.errcode == 0) {
                        // An index of -1 logs "BlogComment", and any other index logs
                        // "BlogCommentSendSuc".
                        if (index != -1) {
                            analyticsReport("BlogCommentSendSuc")
                        } else {
                            analyticsReport("BlogComment")
                        }
                        this@DynamicPresenter.view.onCommentPosted(index, true)
                    }
                }
            }.attachLifecycle(owner))
    }

    override fun onMessageReceived(dynamicId: String, reportType: String) {
        // The outcome is shown through ReportObserver, which is attached to the owner's lifecycle.
        apiService().reportDynamic(ApiParams.getInstance().requestReport(dynamicId, reportType))
            .compose(ApiResultTransformer())
            .subscribeOnIO()
            .observeOnMain()
            .subscribe(ReportObserver().attachLifecycle(owner))
    }

}
