/*
 * Predicate that is true for any mount entry sharing its memberId with the entry it was
 * constructed with.
 */
package com.velmenia.live.business.live.multiaudio.animations

import com.velmenia.live.data.been.JoinRoomBean

class RemoveAnimEnterRoomSimpleFilter(
    private val animEnter: JoinRoomBean.MountsDtoBean
) :
    (JoinRoomBean.MountsDtoBean) -> Boolean {
    override fun invoke(elem: JoinRoomBean.MountsDtoBean): Boolean {
        return elem.memberId == animEnter.memberId
    }
}
