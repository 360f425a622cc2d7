/*
 * Shows the fans list as a paged RecyclerView backed by a ContactFansViewModel, with
 * pull-to-refresh and a follow button on each row. Loading starts in onCreate, before the view
 * exists. Once the view is created, the view model's load status drives the refresh spinner and
 * its paged list is submitted to the adapter. A successful follow or unfollow changes the row's
 * bean in place and posts a ContactRefreshEvent, which this fragment handles only between onResume
 * and onPause by redrawing the adapter. Unfollowing asks for confirmation in a dialog first, while
 * following does not.
 */
package com.velmenia.live.business.contact.fan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import live.ApiParams
import app.live.ContactFansAdapter
import app.live.ContactRefreshEvent
import app.live.DelayedLoadFragment
import app.live.LoadStatusUtils
import app.live.AppLogger
import app.live.SimpleSubscriber
import app.live.UnfollowDialog
import app.live.subscribeOnIO
import com.velmenia.live.R
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity
import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.charge.ContactBean
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_contact_new.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContactFansFragmentNew : DelayedLoadFragment() {

    /**
     * Scoped to the host activity, so all fragments of this class in one activity share one
     * instance, including its memberId.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(ContactFansViewModel::class.java)
    }

    private val adapter by lazy {
        ContactFansAdapter()
    }

    /**
     * This is 0 when there are no arguments, as when the no-arg constructor is used, and -1 when
     * arguments exist but lack the key.
     */
    private val memberId by lazy {
        arguments?.getInt("extra_member_id", -1) ?: 0
    }

    companion object Factory {

        fun newInstance(memberId: Int): ContactFansFragmentNew {
            val cffn = ContactFansFragmentNew()
            val bundle = Bundle()
            bundle.putInt("extra_member_id", memberId)
            cffn.arguments = bundle
            return cffn
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView, so the request may already be under way when the observers
        // attach in onViewCreated; LiveData then delivers the latest status and list to them.
        loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contact_new, container, false)
    }

    override fun onDestroyView() {
        // Clears the listener before the view is torn down, since its lambda refers back to this
        // fragment.
        refreshLayout.setOnRefreshListener(null)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ContactRefreshEvent) {
        // Beans were changed in place, so a full redraw shows the new follow state without
        // reloading.
        adapter.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Registration follows the resumed state, so events posted while paused are missed; the
        // redraw below catches bean changes made in the meantime.
        EventBus.getDefault().register(this)
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
        viewModel.loadStatus.observe(viewLifecycleOwner, Observer<LoadStatus> { status ->
            refreshLayout.setRefreshing(LoadStatusUtils.isLoading(status))
        })
        viewModel.pagedList.observe(viewLifecycleOwner, Observer { list ->
            adapter.submitList(list)
        })
    }

    private fun followMember(bean: ContactBean) {
        apiService().followUser(ApiParams.getInstance().requestRoomOwner(bean.memberId, 0))
            .subscribeOnIO().observeOn(AndroidSchedulers.mainThread()).subscribe(object : SimpleSubscriber<ApiResult<Void>>() {
            override fun onNext(t: ApiResult<Void>) {
                if (t.errcode == 0) {
                    // Updates the bean in place and has the contact lists redraw instead of
                    // reloading, and only when errcode is 0.
                    bean.isFollowMember = 1
                    AppLogger.log("联系人-setFollow：" + bean.memberId + " " + bean.isFollowMember)
                    EventBus.getDefault().post(ContactRefreshEvent())
                }
            }
        })
    }

    private fun setUpViews() {
        refreshLayout.setOnRefreshListener {
            // Hides the spinner at once; the loadStatus observer shows it again while the reload
            // is in progress.
            refreshLayout?.setRefreshing(false)
            loadData()
        }
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // With no item animator, the full redraws after follow changes run without change
        // animations.
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
        adapter.setListener(this::handleAdapterListener)
    }

    private fun loadData() {
        viewModel.memberId = memberId
        // The shared view model reads memberId, so it is set before each load; both onCreate and
        // pull-to-refresh come through here.
        viewModel.loadFans(true)
    }

    private fun unfollowMember(bean: ContactBean) {
        apiService().cancelFollowUser(ApiParams.getInstance().requestRoomOwner(bean.memberId, 0))
            .subscribeOnIO().observeOn(AndroidSchedulers.mainThread()).subscribe(object : SimpleSubscriber<ApiResult<Void>>() {
            override fun onNext(t: ApiResult<Void>) {
                // Mirrors followMember: only errcode 0 marks the bean as unfollowed and redraws
                // the lists, and other codes leave it unchanged.
                if (t.errcode == 0) {
                    bean.isFollowMember = 0
                    EventBus.getDefault().post(ContactRefreshEvent())
                }
            }
        })
    }

    /**
     * item_fans_item_click carries the member id as an Int, and item_fans_follow_click carries the
     * ContactBean; data of another type makes the cast throw, and unknown actions are ignored.
     */
    private fun handleAdapterListener(action: String, data: Any?) {
        when (action) {
            "item_fans_item_click" -> {
                UnicoPersonalInfoActivity.start(requireContext(), data as Int)
            }

            "item_fans_follow_click" -> {
                // Skips the follow click while the fragment has no context, that is, while it is
                // not attached.
                if (context != null) {
                    onFollowClick(data as ContactBean)
                }
            }

            else -> { }
        }

    }

    private fun onFollowClick(bean: ContactBean) {
        // A value of 1 (set after a successful follow) leads to the confirmation dialog first, 0
        // follows at once, and any other value does nothing.
        if (bean.isFollowMember == 1) {
            val r = UnfollowDialog()
            r.listener = object : UnfollowDialog.Listener {
                override fun unfollow() {
                    unfollowMember(bean)
                    // The dialog closes right after the request is sent, without waiting; the bean
                    // changes only when the response arrives with errcode 0.
                    r.dismiss()
                }

                override fun cancel() {
                    r.dismiss()
                }
            }
            r.show(childFragmentManager)
        } else if (bean.isFollowMember == 0) {
            followMember(bean)
            return
        }
    }

}
