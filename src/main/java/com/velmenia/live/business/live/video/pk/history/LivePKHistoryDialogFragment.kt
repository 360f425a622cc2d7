/*
 * Shows a room's PK history as a paged list in a dialog with a back button and pull-to-refresh. A
 * load is requested from the activity-scoped view model on creation and on each refresh. The view
 * model's loadStatus drives the refresh spinner, and its pagedList feeds the adapter. The view
 * model's loading flag is set to true when the view is created and to false when it is destroyed.
 */
package com.velmenia.live.business.live.video.pk.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import app.live.LivePKHistoryAdapter
import app.live.LoadStatusUtils
import com.velmenia.live.R
import com.velmenia.live.ui.PureBaseDialogFragment
import kotlinx.android.synthetic.main.fragment_live_pk_history_dialog.*

class LivePKHistoryDialogFragment : PureBaseDialogFragment() {
    companion object {
        private const val EXTRA_ROOM_ID = "extra_room_id"
        private const val EXTRA_ROOM_NO = "extra_room_no"
        private const val EXTRA_ROOM_OWNER_ID = "extra_room_owner_id"

        /**
         * Packs the three ids as ints under private keys. The lazy fields read them back, and
         * their !! fails only if the fragment was built without arguments.
         */
        fun newInstance(roomId: Int, roomNo: Int, roomOwnerId: Int): LivePKHistoryDialogFragment {
            return LivePKHistoryDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(EXTRA_ROOM_ID, roomId)
                    putInt(EXTRA_ROOM_NO, roomNo)
                    putInt(EXTRA_ROOM_OWNER_ID, roomOwnerId)
                }
            }
        }
    }

    private val roomId: Int by lazy { arguments?.getInt(EXTRA_ROOM_ID)!! }
    private val roomNo: Int by lazy { arguments?.getInt(EXTRA_ROOM_NO)!! }
    private val roomOwnerId: Int by lazy { arguments?.getInt(EXTRA_ROOM_OWNER_ID)!! }
    private val viewModel: LivePKHistoryViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LivePKHistoryViewModel::class.java)
    }
    private val adapter: LivePKHistoryAdapter by lazy { LivePKHistoryAdapter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_pk_history_dialog, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        loadHistory()
    }

    override fun onDestroyView() {
        back.setOnClickListener(null)
        refreshLayout.setOnRefreshListener(null)
        // Resets the flag set in onViewCreated, so the shared view model is not left marked as
        // loading after the dialog's view is gone.
        viewModel.setLoading(false)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        viewModel.setLoading(true)
        // LoadStatusUtils.isLoading decides whether the spinner shows, so the spinner follows the
        // view model's status rather than the user's gesture.
        viewModel.loadStatus.observe(this, Observer {
            refreshLayout.setRefreshing(LoadStatusUtils.isLoading(it))
        })
        viewModel.pagedList.observe(this, Observer {
            adapter.submitList(it)
        })
    }

    private fun loadHistory() {
        viewModel.postLoadHistory(true)
    }

    private fun setupViews() {
        // dismissAllowingStateLoss lets the dialog close even after the activity's state has been
        // saved.
        back.setOnClickListener { dismissAllowingStateLoss() }
        refreshLayout.setOnRefreshListener {
            // The gesture's spinner is hidden at once, and the loadStatus observer turns it back
            // on when the status reports loading.
            refreshLayout?.setRefreshing(false)
            loadHistory()
        }
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
    }
}
