/*
 * Holds a mic waiting list: string number and size fields, a total count, and a nullable list of
 * entries, each with a user's nickname, picture and ids.
 */
package com.velmenia.live.data.been

data class MicWaitingListBeen(
        var number: String? = null,
        var size: String? = null,
        var totalElements: Int = 0,
        var content: List<MicWaitingItemBean>? = null
) {
    data class MicWaitingItemBean(
            var nickName: String? = null,
            var profilePicture: String? = null,
            var id: Int? = null,
            var applyId: Int? = null,
            var connectRoomId: String? = null
    )
}
