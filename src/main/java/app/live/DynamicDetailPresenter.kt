package app.live

/**
 * The dynamic detail screen's requests; all return Unit, so implementers report nothing back.
 */
interface DynamicDetailPresenter : LiveActionMarker {

    fun reportDynamic(dynamicId: String, reportType: String): Unit

    fun deleteComment(commentId: Int): Unit

    fun postComment(dynamicId: Int, content: String, replyCommentId: Int): Unit

    fun changeFollow(dynamicId: Int, isFollowing: Boolean, roomOwnerId: String, roomId: Int, roomNo: String): Unit

    fun praiseDynamic(praiseType: Int, dynamicId: Int): Unit

    fun deleteDynamic(dynamicId: Int): Unit
}
