package app.live

/**
 * The dynamic detail screen as DynamicPresenter reports to it: each call says whether the request
 * succeeded.
 */
interface DynamicDetailView {
    fun onFollowChanged(dynamicId: Int, success: Boolean)
    fun onCommentPosted(replyCommentId: Int, success: Boolean)
    fun onPraised(dynamicId: Int, success: Boolean)
    fun onDynamicDeleted(success: Boolean)
    fun onCommentDeleted(success: Boolean)
}
