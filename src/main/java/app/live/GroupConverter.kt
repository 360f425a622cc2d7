package app.live

import com.velmenia.live.data.been.message.ExpandableGroupEntity
import com.velmenia.live.data.been.square.SquareImMatchDto

/** Turns the server's match rows into the match list's day groups. */
object GroupConverter {

    /** One group per run of rows with the same matchDay, headed by that day, in the rows' order. */
    @JvmStatic
    fun toExpandableGroups(list: List<SquareImMatchDto>): List<ExpandableGroupEntity> {
        val groups = ArrayList<ExpandableGroupEntity>()
        for (item in list) {
            val last = groups.lastOrNull()
            if (last != null && last.header == item.matchDay) last.children!!.add(item)
            else groups.add(ExpandableGroupEntity(item.matchDay, true, mutableListOf(item)))
        }
        return groups
    }

    /** The groups the adapter shows: those with rows, expanded. */
    @JvmStatic
    fun toGroupItems(groups: List<ExpandableGroupEntity>): List<ExpandableGroupEntity> =
        groups.filter { !it.children.isNullOrEmpty() }.onEach { it.isExpand = true }
}
