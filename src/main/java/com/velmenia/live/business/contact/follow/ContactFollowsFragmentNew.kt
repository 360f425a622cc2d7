/*
 * Shows a paged list of the contacts a member follows, backed by a ContactFollowsViewModel that is
 * shared at activity scope. The member id from the arguments is pushed into the view model, and a
 * first page is requested already in onCreate. Once the view exists, the view model's load status
 * drives the refresh spinner, and each new PagedList is handed to ContactAdapter. Adapter
 * callbacks either open a profile or flip a bean's live reminder and send it to the server. Bus
 * events arrive only between onResume and onPause, and they redraw the rows or switch the follow
 * controls on and off.
 */
package com.velmenia.live.business.contact.follow

import live.ApiParams

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.ContactAdapter
import app.live.ContactRefreshEvent as ContactUpdateEvent
import app.live.DelayedLoadFragment
import app.live.UWrapper
import app.live.LoadStatusUtils
import app.live.AppLogger
import app.live.NotificationEvent
import app.live.SimpleSubscriber
import app.live.subscribeOnIO
import com.velmenia.live.R
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity
import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.charge.ContactBean
import com.velmenia.live.widgets.RefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContactFollowsFragmentNew : DelayedLoadFragment() {

    /**
     * Scoped to the activity, so every instance of this fragment in the same activity shares one
     * view model, and each loadInitialData call overwrites its memberId.
     */
    private val viewModel: ContactFollowsViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(ContactFollowsViewModel::class.java)
    }

    private val adapter by lazy { ContactAdapter() }

    /**
     * Yields -1 when the arguments lack the key and 0 when there are no arguments at all;
     * newInstance always sets the key.
     */
    private val memberId: Int by lazy {
        arguments?.getInt(memberIdKey, -1) ?: 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before any view exists; the pagedList observer attached in onViewCreated still
        // receives the latest list, as LiveData does for new observers.
        loadInitialData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contact_new, container, false)
    }

    override fun onDestroyView() {
        // Detaches the refresh callback, which captures this fragment, before the view goes away.
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setOnRefreshListener(null)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ContactUpdateEvent) {
        adapter.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
        // Paired with the register in onResume, so bus events reach this fragment only while it is
        // resumed.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialViews()

        viewModel.loadStatus.observe(viewLifecycleOwner, object : Observer<LoadStatus> {
            override fun onChanged(status: LoadStatus) {
                val refreshLayout = requireView().findViewById<RefreshLayout>(R.id.refreshLayout)
                refreshLayout.isRefreshing = LoadStatusUtils.isLoading(status)
            }
        })

        viewModel.pagedList.observe(viewLifecycleOwner, object : Observer<PagedList<UWrapper>> {
            override fun onChanged(t: PagedList<UWrapper>) {
                adapter.submitList(t)
            }
        })
    }

    private fun initialViews() {
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // The spinner is hidden at once; if a first-page load starts, the loadStatus observer
            // turns it back on, and if one is already running, fetchFollows ignores the call.
            view?.findViewById<RefreshLayout>(R.id.refreshLayout)?.isRefreshing = false
            loadInitialData()
        }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // With no item animator, the frequent notifyDataSetChanged calls redraw rows without
        // animating them.
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter

        adapter.setListener(this@ContactFollowsFragmentNew::handleAdapterListener)
    }

    /**
     * Because the subscription is sticky, an event posted earlier is delivered on the next
     * register in onResume. "complete" enables the follow controls, "Launch" disables them, and
     * any other value only redraws; the event is then removed so that later registers do not
     * receive it again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun statusLaunch(event: NotificationEvent) {
        if ("complete" == event.value) {
            adapter.setFollowEnabled(true)
        }
        if ("Launch" == event.value) {
            adapter.setFollowEnabled(false)
        }
        adapter.notifyDataSetChanged()
        EventBus.getDefault().removeStickyEvent(event)
    }

    private fun loadInitialData() {
        viewModel.memberId = memberId
        viewModel.requestContactFriends(true)
    }

    private fun handleAdapterListener(type: String, value: Any?) {
        // The value's type depends on the event: an Int member id for an item click and a
        // ContactBean for the switch; any other type fails at the cast.
        when (type) {
            "item_follow_item_click" -> {
                context?.let {
                    UnicoPersonalInfoActivity.start(it,
                        value as Int)
                }
            }
            "item_follow_switch_click" -> {
                if (context != null) {
                    toggleLivingRemind(value as ContactBean)
                }
            }
            else -> {
            }
        }
    }

    // Flips the live reminder flag locally, then reports it to the server
    private fun toggleLivingRemind(bean: ContactBean) {
        // Any non-zero value becomes 0, so for example 2 turns into 0 rather than 1.
        if (bean.livingRemind == 0) {
            bean.livingRemind = 1
        } else {
            bean.livingRemind = 0
        }
        updateLivingRemind(bean)
        adapter.notifyDataSetChanged()
    }

    private fun updateLivingRemind(mBean: ContactBean) {
        AppLogger.d("联系人-通知服务器${mBean.memberId} ${mBean.livingRemind}")
        apiService().getLiveRemind(ApiParams.getInstance()
            .requestRemind(mBean.memberId, mBean.livingRemind))
            .subscribeOnIO()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleSubscriber<ApiResult<Int>>() {
                override fun onNext(t: ApiResult<Int>) {
                    // The reply can arrive after the fragment is detached, when activity and
                    // resources are no longer usable, so it is dropped then.
                    if (!isAdded) return
                    if (t.errcode == 0) {
                        // The flag is read when the reply arrives, so a second toggle in between
                        // changes which message appears; a non-zero errcode shows nothing.
                        if (mBean.livingRemind == 0) {
                            Toast.makeText(activity, resources.getString(R.string.reminder_closed),
                                Toast.LENGTH_SHORT).show()
                        } else if (mBean.livingRemind == 1) {
                            Toast.makeText(activity, resources.getString(R.string.reminder_open),
                                Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
    }

    companion object {
        private var memberIdKey = "extra_member_id"

        fun newInstance(memberId: Int): ContactFollowsFragmentNew {
            val fragment = ContactFollowsFragmentNew()
            val args = Bundle()
            args.putInt(memberIdKey, memberId)
            fragment.arguments = args
            return fragment
        }
    }
}
