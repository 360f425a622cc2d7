/*
 * The view is a RecyclerView built in code. Once it exists, the adapter is attached and taps on a
 * row's receive and go buttons are routed. The mission LiveData is observed before the first load
 * is requested. A claim passes the mission's record id to the repository. Its callback shows the
 * gifts and reloads the list, and the new list reaches the adapter through the same observer.
 */
package app.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.business.task.user.outliveroom.day.DayTaskListAdapter
import com.velmenia.live.business.task.user.widgets.ReceiveGiftDialogFragment
import com.velmenia.live.data.been.task.DayMissionBean

/**
 * The daily-task page of the task pager: the day's missions from TaskRepository. "Receive" claims a
 * finished mission's gifts and shows them; "go" opens the page the mission points to.
 */
class DayTaskFragment : Fragment() {

    /**
     * Scoped to the fragment, so the repository and its LiveData survive a rebuilt view.
     */
    private val repository by lazy { ViewModelProviders.of(this).get(TaskRepository::class.java) }

    private val adapter by lazy { DayTaskListAdapter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view as RecyclerView).adapter = adapter
        adapter.setOnItemChildClickListener { _, child, position ->
            val item = adapter.getItem(position) ?: return@setOnItemChildClickListener
            when (child.id) {
                R.id.tv_daily_task_receive -> receive(item)
                // jumpOperation is text, and a null or non-numeric value opens page 0.
                R.id.tv_daily_task_go -> activity?.let { WatchTaskManager.openTaskPage(it, item.jumpOperation?.toIntOrNull() ?: 0) }
            }
        }
        // Tied to viewLifecycleOwner, so updates stop once the view is destroyed. Each emission
        // replaces the whole list.
        repository.dayMissionData.observe(viewLifecycleOwner, Observer { adapter.setNewData(it.missionList) })
        repository.loadDayMissions()
    }

    private fun receive(item: DayMissionBean.MissionListBean) {
        repository.loadGiftReceives(item.missionRecordId, viewLifecycleOwner) { gifts ->
            val activity = activity ?: return@loadGiftReceives
            ReceiveGiftDialogFragment().apply { setGiftList(gifts) }.show(activity.supportFragmentManager)
            // The claimed mission changes state on the server, so the list is loaded again.
            repository.loadDayMissions()
        }
    }
}
