/*
 * Runs the host's screen before a broadcast, with title, cover, tag, locked toggle and effect and
 * filter buttons, and asks the activity-scoped LiveRoomViewModel to create the live room.
 * onViewCreated wires the click handlers, restores the saved cover and title from SharedPrefsUtil,
 * and starts the label fetch that restores the saved tag. The pick methods and the locked button
 * update isLocked, selectedLabelId and coverUrl, which requestCreateRoom later reads. Several
 * choices are written back under ANCHOR_ keys so that the next visit starts from them.
 */
package com.velmenia.live.business.live.video

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.live.AppConfig
import app.live.AddTagPopup
import app.live.ApiResultDataMapper
import app.live.DebugLogger
import app.live.DelayedLoadFragment
import app.live.FileChooser
import app.live.ImageUtils
import app.live.LocaleManager
import app.live.SimpleSubscriber
import app.live.OnTagSelectedListener
import app.live.SharedPrefsUtil
import app.live.attachLifecycle
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.lxj.xpopup.core.BasePopupView
import com.velmenia.live.R
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.dp2px
import app.live.ApiManager
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.showToast
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.requirePermissions
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.LabelInfo
import com.velmenia.live.data.been.RoomLabel
import kotlinx.android.synthetic.main.fragment_live_prepare.*
import com.bumptech.glide.Glide
import androidx.transition.TransitionManager
import androidx.lifecycle.Observer
import androidx.transition.Transition
import androidx.lifecycle.ViewModelProviders
import com.lxj.xpopup.XPopup
import java.io.File

class LivePrepareFragment : DelayedLoadFragment() {

    companion object {
        /**
         * roomNo reads extra_room_no back lazily through arguments!!, so a fragment built without
         * this factory throws on first use of roomNo.
         */
        fun newInstance(position: Int, roomNo: Int): LivePrepareFragment {
            return LivePrepareFragment().apply {
                arguments = Bundle().apply {
                    putInt("position", position)
                    putInt("extra_room_no", roomNo)
                }
            }
        }
    }

    /**
     * Starts false and is flipped by the locked button; its value is passed as is to
     * createLiveRoom.
     */
    private var isLocked: Boolean = false

    /**
     * -1 means no tag is chosen. pickLabels sets it, and so does loadLabels when the saved
     * ANCHOR_LABEL_ID matches a fetched tag.
     */
    private var selectedLabelId = -1

    /**
     * Choices handed to AddTagPopup. loadLabels fills it with the group for the current language,
     * so it stays empty if the popup opens before the fetch returns or if no group matches.
     */
    private val labels = mutableListOf<LabelInfo>()

    /**
     * Only onUrlChosen sets this, so it stays empty when the user keeps the saved cover or the
     * profile picture shown in avatar.
     */
    private var coverUrl: String = ""

    /*#生命周期*********************************************************************************************************/

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_prepare, container, false)
    }

    override fun onDestroyView() {
        // The listeners are removed before the view goes away, so the views stop holding handlers
        // that call back into this fragment.
        logger.info("$this onDestroyView")
        close.setOnClickListener(null)
        liveTitle.onFocusChangeListener = null
        iv_effect.setOnClickListener(null)
        iv_filter.setOnClickListener(null)
        start.setOnClickListener(null)
        tv_add_tags.setOnClickListener(null)
        tv_tag.setOnClickListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.info("$this onViewCreated")

        setupViews()

        // Each transition emitted by the shared LiveViewModel animates the next layout change
        // inside prepareDecor.
        viewModel.layoutTransition.observe(this, Observer<Transition> { state ->
            TransitionManager.beginDelayedTransition(prepareDecor, state)
        })

        // The locked-room views show only when AppConfig enables covert rooms; otherwise they are
        // GONE and take no space.
        val views: Array<View> = liveCovertViews
        views.forEach {
            it.visibility = if (AppConfig.getInstance().isCovertRoomEnabled) View.VISIBLE else View.GONE
        }

        // A saved cover takes precedence over the profile picture, and the URL is built for a size
        // of dp2px(73).
        var cover = SharedPrefsUtil.getInstance().getString("ANCHOR_COVER")
        cover = if (cover.isNotEmpty()) cover else getUser().profilePicture
        avatar.loadImage(ImageUtils.buildImageUrl(cover, dp2px(73)))

        // Only a non-empty saved title is restored, so an empty one leaves the field as inflated.
        SharedPrefsUtil.getInstance().getString("ANCHOR_TITLE").takeIf { it.isNotEmpty() }?.let {
            liveTitle.setText(it)
            // 把光标移动到文字离结尾更近的地方
            liveTitle.setSelection(it.length)
        }
        // Starts the asynchronous tag fetch; the saved tag is shown only after it returns.
        loadLabels()
    }

    /*#Controllers******************************************************************************************************/

    /**
     * 请求创建直播间
     */
    private fun requestCreateRoom() {
        // Does nothing if no context is attached. The create step sits in the callback given to
        // requirePermissions together with the camera and audio permissions and no_permission_tip.
        context?.let { context ->
            requirePermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), R.string.no_permission_tip) {
                var title = liveTitle.text.toString()
                // The raw title is saved before the nickname fallback. An empty title therefore
                // stores "" and the next visit restores nothing, while the room is still created
                // with the nickname, or with "" if that is null.
                SharedPrefsUtil.getInstance().putString("ANCHOR_TITLE", title)
                if (title.isEmpty()) {
                    title = getUser().nickName ?: ""
                }
                // CreateRoomCallback turns the result into a LiveRoomCreatedEvent.
                roomViewModel.createLiveRoom(context, this, roomNo, title, coverUrl, selectedLabelId, isLocked, CreateRoomCallback)
            }
        }
    }

    /**
     * 选择直播封面
     */
    private fun pickCover() {
        analyticsReport("ChangeCoverCli")
        activity?.let { activity ->
            FileChooser.pick(childFragmentManager, activity, object : FileChooser.FileChooserCallback {
                override fun onFileChosen(file: File) {
                    Glide.with(avatar).load(file).into(avatar)
                }

                override fun onUrlChosen(file: String) {
                    analyticsReport("ChangeCoverSuc")
                    Glide.with(avatar).load(file).into(avatar)
                    coverUrl = file
                    SharedPrefsUtil.getInstance().putString("ANCHOR_COVER", coverUrl)
                }
            }, this).start()
        }
    }

    private fun pickLabels() {
        analyticsReport("SelectTagBtnCli")
        context?.let {
            // The popup receives the same labels list this fragment holds, so it shows whatever
            // loadLabels has filled so far.
            val popupView: BasePopupView = AddTagPopup(it, labels, object : OnTagSelectedListener {
                override fun onTagSelected(list: List<LabelInfo>?) {
                    list?.let {
                        // Only the first selected tag is used; a null or empty list keeps the
                        // previous choice.
                        if (it.isNotEmpty()) {
                            val labelInfo: LabelInfo = it.get(0)
                            // Saved so that loadLabels can reselect it on a later visit if it is
                            // in the fetched group.
                            SharedPrefsUtil.getInstance().putIntApply("ANCHOR_LABEL_ID", labelInfo.id)
                            selectedLabelId = labelInfo.id
                            showTagName(labelInfo.labelName)
                            analyticsReport("SelectTagSuc")
                        }
                    }
                }

            })
            XPopup.Builder(it).asCustom(popupView)
            // This is set before show() is called on the popup.
            popupView.popupInfo.isDismissOnTouchOutside = false
            popupView.show()
        }
    }

    /*#Views************************************************************************************************************/

    private fun setupViews() {

        close.setThrottleClickListener {
            activity?.onBackPressed()
        }
        start.setThrottleClickListener {
            requestCreateRoom()
        }
        avatar.setThrottleClickListener {
            pickCover()
        }

        tv_add_tags.setThrottleClickListener {
            pickLabels()
        }

        tv_tag.setThrottleClickListener {
            pickLabels()
        }

        // These objects only post toggle events with false and do not touch the views themselves.
        iv_effect.setThrottleClickListener(EffectToggleClickHandler)
        iv_filter.setThrottleClickListener(FilterToggleClickHandler)

        // TitleFocusListener only reports analytics when the title gains focus.
        liveTitle.onFocusChangeListener = TitleFocusListener

        locked.setThrottleClickListener {
            isLocked = !isLocked
            // The icon mirrors isLocked, and the toast is shown only when switching it on.
            locked.setImageResource(if (isLocked) R.mipmap.live_type_locked_selected else R.mipmap.live_type_locked_normal)
            if (isLocked) {
                showToast(R.string.after_turning_on_private_broadcast)
            }
        }

    }

    /**
     * 显示所选标签，没有标签时显示添加入口
     */
    private fun showTagName(name: String?) {
        // With no name the add entry shows and the tag text turns INVISIBLE, keeping its space;
        // the ?. calls skip a view that is not found.
        if (name.isNullOrEmpty()) {
            tv_add_tags?.visibility = View.VISIBLE
            tv_tag?.visibility = View.INVISIBLE
        } else {
            // For example, the name "Music" shows as "Music" followed by the tag_suffix string.
            tv_tag?.text = name + getString(R.string.tag_suffix)
            tv_add_tags?.visibility = View.INVISIBLE
            tv_tag?.visibility = View.VISIBLE
        }
    }

    private fun loadLabels() {
        // Sends the second entry of uidAndToken. ApiResultDataMapper unwraps the list, which is
        // fetched on IO and delivered on the main thread.
        ApiManager.getInstance().apiService.getRoomLabel(SharedPrefsUtil.getInstance().uidAndToken[1])
                .map(ApiResultDataMapper<List<RoomLabel>>())
                .subscribeOnIO()
                .observeOnMain()
                .subscribe(object : SimpleSubscriber<List<RoomLabel>>() {
                    override fun onNext(t: List<RoomLabel>) {
                        val labelId = SharedPrefsUtil.getInstance().getInt("ANCHOR_LABEL_ID")
                        // Picks the first group whose language equals LocaleManager.getLanguage();
                        // with no match, labels and the tag display stay unchanged.
                        t.find { it.language == LocaleManager.getLanguage() }?.let { roomLabel ->
                            labels.apply {
                                // Clearing and adding replaces the contents in place, keeping the
                                // same list object that AddTagPopup receives.
                                clear()
                                addAll(roomLabel.labels)
                            }
                            // The previously saved tag is selected and its name shown if it exists
                            // in the fetched group.
                            roomLabel.labels.find {
                                it.id == labelId
                            }?.let {
                                selectedLabelId = it.id
                                showTagName(it.labelName)
                            }
                        }
                    }
                }.also {
                    it.attachLifecycle(this)
                })
    }

    /*#Fields***********************************************************************************************************/

    private val roomNo by lazy { arguments!!.getInt("extra_room_no") }

    /**
     * Scoping to the activity gives the same LiveRoomViewModel instance that other fragments of
     * this activity get.
     */
    private val roomViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java)
    }

    private val logger by lazy { DebugLogger(javaClass.simpleName, false) }

    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveViewModel::class.java) }

    /**
     * The getter builds a new array on each read, so it holds the views of the current layout.
     */
    private val liveCovertViews : Array<View>
        get() = arrayOf<View>(
            liveTypeBackground,
            lockedText,
            locked
        )
}
