/*
 * The page is a bare RecyclerView built in code, which lets onViewCreated cast its root view to
 * it. Missions load once when the view is created and again after each successful claim. Both
 * requests run on an IO thread, deliver on the main thread and are attached to the view lifecycle
 * owner. Item clicks are routed by the id of the tapped child view.
 */
package app.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.business.task.user.outliveroom.novice.NoviceTaskListAdapter
import com.velmenia.live.business.task.user.widgets.ReceiveGiftDialogFragment
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.task.GiftReceiveBean
import com.velmenia.live.data.been.task.NoviceMissionBean

/**
 * The newcomer-task page of the task pager: the newcomer missions from the server. "Receive"
 * claims a finished mission's gifts and shows them; "go" opens the page the mission points to.
 */
class NoviceTaskFragment : Fragment() {

    /**
     * Created on first use in onViewCreated and kept by the fragment instance, so a recreated view
     * gets the same adapter.
     */
    private val adapter by lazy { NoviceTaskListAdapter() }

    /**
     * The container and any layout file are ignored; the RecyclerView itself is the whole page.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view as RecyclerView).adapter = adapter
        // Only the two child ids below do anything. A position with no item is ignored.
        adapter.setOnItemChildClickListener { _, child, position ->
            val item = adapter.getItem(position) ?: return@setOnItemChildClickListener
            when (child.id) {
                R.id.tv_daily_task_receive -> receive(item)
                // jumpOperation is parsed as an Int, and a null or non-numeric value becomes 0:
                // "3" gives 3, "abc" gives 0. With no activity attached, nothing opens.
                R.id.tv_daily_task_go -> activity?.let { WatchTaskManager.openTaskPage(it, item.jumpOperation?.toIntOrNull() ?: 0) }
            }
        }
        loadMissions()
    }

    private fun loadMissions() {
        apiService().newComerMissionList()
            .map(ApiResultDataMapper<NoviceMissionBean>())
            .subscribeOnIO()
            .observeOnMain()
            .subscribeWith(object : SimpleSubscriber<NoviceMissionBean>() {
                override fun onNext(t: NoviceMissionBean) {
                    // Whatever missionList the server sent is handed to setNewData.
                    adapter.setNewData(t.missionList)
                }
            })
            .attachLifecycle(viewLifecycleOwner)
    }

    private fun receive(item: NoviceMissionBean.MissionListBean) {
        apiService().receiveMissionGift(item.missionRecordId)
            .map(ApiResultDataMapper<List<GiftReceiveBean>>())
            .subscribeOnIO()
            .observeOnMain()
            .subscribeWith(object : SimpleSubscriber<List<GiftReceiveBean>>() {
                override fun onNext(t: List<GiftReceiveBean>) {
                    // Returning here skips both the dialog and the reload below, so a claim that
                    // finishes after the fragment detaches leaves the list as it was.
                    val activity = activity ?: return
                    ReceiveGiftDialogFragment().apply { setGiftList(t) }.show(activity.supportFragmentManager)
                    // The claimed mission changes state on the server, so the list is loaded again.
                    loadMissions()
                }
            })
            .attachLifecycle(viewLifecycleOwner)
    }
}
