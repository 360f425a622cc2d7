/*
 * Lets the user type a fan club name for one room, preview it live as a fans card, and save it.
 * The room number comes from the argument bundle. The activity-scoped LiveRoomViewModel's room map
 * supplies the member info whose club uuid and current name seed fansInfo and the preview. Saving
 * trims the input, rejects names the sensitive-word filter would change, then posts to the API. On
 * success it refreshes room data, opens OpenSuccessDialogFragment and dismisses itself; on failure
 * it shows the server message in red.
 */
package com.velmenia.live.business.fans

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.live.DateUtils
import app.live.DebugLogger
import app.live.EmptyTextWatcher
import android.text.InputFilter.LengthFilter as MaxLengthFilter
import app.live.RefreshEvent
import app.live.RoomMemberInfo
import app.live.SimpleSubscriber
import app.live.StringUtils
import app.live.SharedPrefsUtil
import live.ApiParams
import app.live.attachLifecycle
import app.live.observeOnMain
import app.live.subscribeOnIO
import app.live.Spanny
import com.velmenia.live.R
import com.velmenia.live.business.live.multiaudio.im.IMChatHelper
import com.velmenia.live.business.live.utils.sensitive.SensitiveFilterHelper
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.showToast
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.ui.PureBaseDialogFragment
import kotlinx.android.synthetic.main.dialog_post_fans.*
import org.greenrobot.eventbus.EventBus

class PostFansDialogFragment : PureBaseDialogFragment() {
    private val logger: DebugLogger by lazy { DebugLogger(javaClass.simpleName) }
    /**
     * Scoped to the hosting activity, so this dialog reads the same room data as other fragments
     * of that activity.
     */
    private val roomViewModel: LiveRoomViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java) }
    /**
     * Set only through newInstance; if arguments are null, the non-null assertion throws on first
     * access in onViewCreated.
     */
    private val roomNo: Int by lazy { arguments?.getInt("extra_room_no")!! }

    /**
     * Null until the room map first delivers an entry for roomNo; while it is null, saving sends
     * an empty uuid.
     */
    private var fansInfo: RoomMemberInfo? = null

    /**
     * Redraws the preview card after every edit, so the card follows the field, blank input
     * included.
     */
    private val textWatcher = object : EmptyTextWatcher() {
        override fun afterTextChanged(editable: Editable?) {
            showFansCard(editable?.toString())
        }
    }

    private fun initViews() {
        // Caps input at six characters; assigning the array replaces any filters the layout set on
        // the field.
        etName.filters = arrayOf(MaxLengthFilter(6))
        question.setThrottleClickListener {
            startActivity(Intent(it.context, FanClubIntroductionActivity::class.java))
        }
        ivBack.setThrottleClickListener { dismissAllowingStateLoss() }
        etName.addTextChangedListener(textWatcher)
        tvSave.setThrottleClickListener {
            // Emptiness is checked on the trimmed text, which is also the value sent.
            if (etName.text.toString().trim().isNotEmpty()) {
                val fcUuid = fansInfo?.liveItem?.fansClubDto?.fcUuid ?: ""
                val name = etName.text.toString().trim()
                saveFansClubName(fcUuid, name)
            } else {
                showToast(R.string.input_cannot)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_post_fans, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        etName.removeTextChangedListener(textWatcher)
        tvSave.setOnClickListener(null)
        question.setOnClickListener(null)
        ivBack.setOnClickListener(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.info("$this onViewCreated")
        initViews()
        // Entries for other rooms are ignored, as is a map without roomNo; each matching update
        // re-seeds fansInfo and the card.
        roomViewModel.roomInfo.observe(this, Observer { map ->
            map?.get(roomNo)?.run { setFansInfo(this) }
        })
    }

    private fun setFansInfo(info: RoomMemberInfo) {
        fansInfo = info
        // Only the card shows the stored name; the edit field keeps whatever the user typed.
        showFansCard(info.liveItem.fansClubDto?.fbName)
    }

    private fun saveFansClubName(fcUuid: String, name: String) {

        // A name is accepted only when the filter returns it unchanged. Any difference is treated
        // as a prohibited word, and nothing is sent.
        val filterName = SensitiveFilterHelper.filterText(name)

        if (filterName != name) {
            showToast(R.string.fan_group_names_cannot_contain_prohibited_words)
            return
        } else {

            var observable = apiService().setFansClub(ApiParams.getInstance().requestFcUuidName(fcUuid, name))
            observable.subscribeOnIO().observeOnMain()
                    .subscribe(object : SimpleSubscriber<ApiResult<Void>>() {


                        override fun onNext(t: ApiResult<Void>) {
                            if (t.errcode == 0) {
                                // With no known club uuid, the saved name is also kept in shared
                                // preferences under last_fans_club_name.
                                if (TextUtils.isEmpty(fcUuid)) {
                                    SharedPrefsUtil.getInstance().putString("last_fans_club_name", name)
                                }

                                // Both the event bus and the view model are told to reload room
                                // details, so listeners on either path pick up the new name.
                                EventBus.getDefault().post(RefreshEvent("UPDATE_ROOM_DETAIL"))
                                roomViewModel.refreshRoomDetail(roomNo)
                                // The success dialog goes on the activity's fragment manager, not
                                // this fragment's, so it stays up after this dialog dismisses
                                // below. It receives today's date formatted as yyyy-MM-dd.
                                activity?.supportFragmentManager?.run {
                                    val lastUpdateTime = DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd")
                                    OpenSuccessDialogFragment.newInstance(name, lastUpdateTime).show(this, "")
                                }
                                this@PostFansDialogFragment.dismissAllowingStateLoss()
                            } else {
                                // A non-zero errcode leaves the dialog open, sets the first-click
                                // flag and shows t.msg in red in tvMsg.
                                SharedPrefsUtil.getInstance().setFirstClickFans(true)
                                tvMsg.setTextColor(Color.parseColor("#FFFF566A"))
                                tvMsg.text = t.msg

                            }


                        }
                    }.attachLifecycle(this))

        }


    }

    private fun showFansCard(s: String?) {
        val builder = Spanny()
        // A blank name still renders an empty fans card
        val name = if (s == null || StringUtils.isBlank(s)) "   " else s
        // As in OpenSuccessDialogFragment, a null bitmap leaves the card empty; otherwise one
        // ImageSpan covers fans[1_<name>].
        IMChatHelper.makeFansBitmap(1, name, false)?.let { bitmap ->
            val matchText = "fans[1_$name]"
            builder.append(matchText, ImageSpan(fansCardView.context, bitmap))
        }
        fansCardView.text = builder
    }

    companion object {
        fun newInstance(roomNo: Int): PostFansDialogFragment {
            return PostFansDialogFragment().also {
                it.arguments = Bundle().also { bundle ->
                    bundle.putInt("extra_room_no", roomNo)
                }
            }
        }
    }
}
