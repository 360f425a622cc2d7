/*
 * Loads the room's fan-club figures once for each view. onViewCreated sends the room number, maps
 * the reply to its data, and fills two counters and the list on the main thread. The request is
 * kept as a Disposable and disposed in onDestroyView, so a reply that comes after the view is gone
 * is dropped.
 */
package com.velmenia.live.business.fans

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.ApiResultDataMapper
import app.live.SimpleSubscriber
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.R
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.FansFlushDto
import com.velmenia.live.ui.PureBaseDialogFragment
import io.reactivex.disposables.Disposable
import live.ApiParams

/**
 * The fan club of room roomNo as its owner sees it: how many fans joined today and this week, and
 * the newest fans with the time each joined.
 */
class MyFansDialogFragment : PureBaseDialogFragment() {

    companion object {
        fun newInstance(roomNo: Int) = MyFansDialogFragment().apply {
            arguments = Bundle().apply {
                putInt("extra_room_no", roomNo)
            }
        }
    }

    /**
     * The room number is read lazily from the arguments set by newInstance. A missing argument
     * reads as 0.
     */
    private val roomNo by lazy { requireArguments().getInt("extra_room_no") }
    /**
     * The adapter starts empty and lives as long as the fragment. Each reply replaces its
     * contents.
     */
    private val adapter = MyFansAdapter(mutableListOf())
    private var request: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_my_fans, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.rv_my_fans)
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = adapter
        // The room number is sent as a string, and the mapper passes on the reply's data object.
        request = apiService().flushFansClub(ApiParams.getInstance().requestRoomNoOnly(roomNo.toString()))
            .map(ApiResultDataMapper<FansFlushDto>())
            .subscribeOnIO()
            .observeOnMain()
            .subscribeWith(object : SimpleSubscriber<FansFlushDto>() {
                override fun onNext(t: FansFlushDto) {
                    // Nothing is filled in if the view is already gone.
                    val root = getView() ?: return
                    root.findViewById<TextView>(R.id.tv_add_daily).text = t.addDaily.toString()
                    root.findViewById<TextView>(R.id.tv_add_weekly).text = t.addWeekly.toString()
                    // The reply's tops are copied into a mutable list for the adapter.
                    adapter.setNewData(t.tops.toMutableList())
                }
            })
    }

    override fun onDestroyView() {
        request?.dispose()
        super.onDestroyView()
    }
}
