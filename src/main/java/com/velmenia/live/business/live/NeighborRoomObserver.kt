/*
 * Copies the next rooms of a neighbor result into a new mutable list and passes it to the
 * callback; a missing list gives an empty one.
 */
package com.velmenia.live.business.live

import app.live.SimpleSubscriber
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.RoomNeighborBean

class NeighborRoomObserver(val callback: (MutableList<LiveListPageBean.LiveItemPageBean>) -> Unit)
    : SimpleSubscriber<RoomNeighborBean>() {
    override fun onNext(t: RoomNeighborBean) {
        val list = ArrayList<LiveListPageBean.LiveItemPageBean>()
        t.nextRoomInfo?.let { list.addAll(it) }
        callback.invoke(list)
    }
}
