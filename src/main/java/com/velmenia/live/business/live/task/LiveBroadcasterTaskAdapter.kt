/*
 * Shows daily missions in a RecyclerView, with each row bound by LiveBroadcasterTaskViewHolder. A
 * row click goes from the holder into callback and then to whichever listener is set at the moment
 * of the click.
 */
package com.velmenia.live.business.live.task

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.inflate2
import com.velmenia.live.data.been.task.DayMissionBean

class LiveBroadcasterTaskAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val missions = arrayListOf<DayMissionBean.MissionListBean>()

    var onItemClickListener: ((DayMissionBean.MissionListBean) -> Unit)? = null

    /**
     * A single forwarder shared by every holder; it reads onItemClickListener on each click, so a
     * listener set after rows exist still gets clicks.
     */
    val callback: (DayMissionBean.MissionListBean) -> Unit

    override fun getItemCount(): Int {
        return missions.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only creates this holder type, so the check always matches here.
        if (holder is LiveBroadcasterTaskViewHolder){
            holder.bind(missions[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LiveBroadcasterTaskViewHolder(parent.inflate2(R.layout.item_livebroadcastertask), callback)
    }

    init {
        callback = { onItemClickListener?.invoke(it)}
    }

    fun setListener(listener: (DayMissionBean.MissionListBean) -> Unit) {
        onItemClickListener = listener
    }

    /**
     * Replaces the whole list, and null leaves it empty; notifyDataSetChanged then redraws every
     * row.
     */
    fun setMissions(list: List<DayMissionBean.MissionListBean>?){
        missions.clear()
        if (list != null)
            missions.addAll(list)
         notifyDataSetChanged()
    }


}
