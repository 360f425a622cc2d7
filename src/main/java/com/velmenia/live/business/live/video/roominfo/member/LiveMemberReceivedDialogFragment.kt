/*
 * Dialog that shows the gifts a member has received in a four-column grid, with a back button that
 * closes it. newInstance puts the MemberDetailBean into the arguments under "extra_list", and
 * memberDetailBean reads it back lazily when onViewCreated first uses it. onViewCreated sets up
 * the grid, fills the adapter from the bean and sets the back button listener. onDestroyView
 * clears that listener again.
 */
package com.velmenia.live.business.live.video.roominfo.member

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.MemberDetailBean
import com.velmenia.live.ui.PureBaseDialogFragment

class LiveMemberReceivedDialogFragment : PureBaseDialogFragment() {

    companion object {
        /**
         * Create the dialog only through this method, because memberDetailBean fails with a null
         * pointer error if the "extra_list" argument is missing.
         */
        fun newInstance(memberDetailBean: MemberDetailBean): LiveMemberReceivedDialogFragment {
            val dialog = LiveMemberReceivedDialogFragment()
            val bundle = Bundle()
            bundle.putParcelable("extra_list", memberDetailBean)
            dialog.arguments = bundle
            return dialog
        }
    }

    private val memberDetailBean: MemberDetailBean by lazy { arguments?.getParcelable<MemberDetailBean>("extra_list")!! }

    /**
     * The adapter is created once and kept for the fragment's whole life, so a recreated view
     * reuses it.
     */
    private val adapter: LiveMemberReceiveGiftAdapter by lazy { LiveMemberReceiveGiftAdapter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_live_received_gift, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Release the click listeners set in onViewCreated
        sequence {
            yield(R.id.imageView_back)
        }.forEach { requireView().findViewById<View>(it).setOnClickListener(null) }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 4)
        // With no item animator, the full refresh in setItems redraws rows without change
        // animations.
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
        val giftsReceivedDto = memberDetailBean.giftsReceivedDto
        // If giftsReceivedDto or its list is null, the grid stays empty.
        adapter.setItems(giftsReceivedDto?.giftsReceivedList)
        view.findViewById<ImageView>(R.id.imageView_back).setThrottleClickListener {
            // Unlike dismiss, this does not throw if the state has already been saved.
            dismissAllowingStateLoss()
        }
    }
}
