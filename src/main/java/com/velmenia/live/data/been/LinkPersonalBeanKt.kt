@file:JvmName("LinkPersonalBeanKt")

package com.velmenia.live.data.been

/**
 * Converts this bean into a mic waiting list item.
 */
fun LinkPersonalBean.convert(): MicWaitingListBeen.MicWaitingItemBean {
    return MicWaitingListBeen.MicWaitingItemBean().apply {
        // The this@convert labels are needed: inside apply, bare names resolve to the new item's
        // own properties and would assign them to themselves.
        id = this@convert.id
        applyId = this@convert.applyId
        nickName = this@convert.nickName
        profilePicture = this@convert.profilePicture
        connectRoomId = this@convert.connectRoomId
    }
}
