/*
 * Dialog for one room that shows the room owner's avatar and offers a button that opens the fans
 * task dialog. The room number travels in the arguments bundle set by newInstance. The avatar
 * comes from the activity-scoped LiveRoomViewModel, so it reloads whenever that room's entry in
 * roomInfo changes.
 */
package com.velmenia.live.business.fans

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import app.live.ImageUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.ui.PureBaseDialogFragment

class FindFansDialogFragment : PureBaseDialogFragment() {

  private val roomNo by lazy {
    // Throws if the fragment has no arguments; newInstance sets them, and a missing key would read
    // as 0.
    arguments?.getInt("extra_room_no")!!
  }

  /**
   * Activity scope lets the dialog see the same room data as the live room screen that hosts it.
   */
  private val roomViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java) }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.dialog_find_fans, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initViews()
    analyticsReport("MsgAvataCli")
    roomViewModel.roomInfo.observe(this, androidx.lifecycle.Observer {
      // Entries for other rooms are ignored, and nothing loads while this room's entry is absent.
      val roomInfo = it?.get(roomNo)
      if (roomInfo != null) {
        val imageView = requireView().findViewById<RoundedImageView>(R.id.avatar)
        // The image URL is built for a 40dp size converted to pixels.
        imageView.loadImage(ImageUtils.buildImageUrl(roomInfo.liveItem.roomOwnerProfilePicture, dp2px(40)))
      }
    })
  }

  override fun onDestroyView() {
    super.onDestroyView()
    requireView().findViewById<TextView>(R.id.tvFind).setOnClickListener(null)
  }

  private fun initViews() {
    requireView().findViewById<TextView>(R.id.tvFind).setThrottleClickListener {
      analyticsReport("FindbackSnackBtnCli")
      // The dialog dismisses itself before it opens the task dialog for the same room, and it
      // shows that dialog only while attached to an activity.
      dismissAllowingStateLoss()
      activity?.supportFragmentManager?.let {
        FansTaskDialogFragment.newInstance(roomNo).show(it)
      }
    }
  }

  companion object {

    fun newInstance(roomNo: Int): FindFansDialogFragment {
      return FindFansDialogFragment().apply {
        arguments = Bundle().apply {
          putInt("extra_room_no", roomNo)
        }
      }
    }

  }

}
