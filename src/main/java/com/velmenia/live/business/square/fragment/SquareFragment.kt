/*
 * Drives a square screen that shows nearby users, a recommended live room, topic and voice
 * matching, and a daily sign-in prompt. It renders three LiveData streams from an activity-scoped
 * SquareViewModel, and button taps call back into that model. Location comes from FuseLocationUtil
 * after the location permission is granted, and is written into the shared
 * AppRtmCallManager.callInfoB, which every match, filter and refresh action reads. Most actions
 * run only when both coordinates there are nonzero; otherwise they ask for location again.
 * onViewCreated wires observers, listeners, the room timer and any cached position, and
 * onDestroyView clears listeners, animations, the timer and the location helper.
 */
package com.velmenia.live.business.square.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.location.Address
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.velmenia.live.R
import com.velmenia.live.business.home.sign.SignInDialogFragment
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.business.square.AppRtmCallManager
import com.velmenia.live.business.square.viewmodels.SquareViewModel
import com.velmenia.live.widgets.HomeSquareLayout
import com.velmenia.live.core.utils.Injection
import app.live.DebugLogger
import com.velmenia.live.core.utils.getUser as currentUser
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getPreferenceString as getCache
import com.velmenia.live.core.utils.isRtl
import com.velmenia.live.core.utils.savePreference as putCache
import com.velmenia.live.core.utils.analyticsReport as reportEvent
import com.velmenia.live.core.utils.showToast
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener as setSafeClick
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.MemberSignProfitDetail
import com.velmenia.live.data.been.SignInfoBean
import com.velmenia.live.data.been.square.RecoRoomB
import com.velmenia.live.data.been.square.SquareInfoP
import com.velmenia.live.data.been.square.SquareUserB
import com.velmenia.live.utils.FuseLocationUtil
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_square.*
import app.live.ApiManager
import app.live.ApiObserver
import app.live.BaseFragment
import app.live.DateUtils
import com.velmenia.live.core.utils.analyticsReportWithArg
import lib.FilterDialog
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import live.ApiParams
import app.live.RxTransformers
import lib.SelectDialog
import app.live.RefreshEvent
import app.live.SharedPrefsUtil
import app.live.TipDialog
import lib.UserActionDialog
import app.live.attachLifecycle as bindDispose
import app.live.observeOnMain
import app.live.subscribeOnIO as subscribeOnIo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fragment's state is split between its own fields and AppRtmCallManager.callInfoB, which is
 * shared. Position, city, country, topic and match count live in callInfoB, so other screens see
 * the values written here.
 */
class SquareFragment : BaseFragment() {

    private val logger  by lazy { DebugLogger(this.javaClass.simpleName) }
    /**
     * Scoped to the activity rather than the fragment, so it outlives a recreated view, and
     * lastRefreshTime persists across such recreations.
     */
    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(SquareViewModel::class.java) }
    /**
     * Turns a full circle every 5000 ms around the view's center and repeats forever. It is
     * started on the recommended room avatar whenever rooms arrive, and cleared in onDestroyView.
     */
    private val animation by lazy {
        RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                .apply {
                    interpolator = LinearInterpolator()
                    duration = 5000L
                    repeatCount = Animation.INFINITE
                    fillAfter = true
                    startOffset = 10
                }
    }

    /**
     * Both animators are held in fields so onDestroyView can cancel a slide that is still running.
     */
    private var hideAnimator: ObjectAnimator? = null
    private var showAnimator: ObjectAnimator? = null
    private var recommendRoom: RecoRoomB ?= null
    /**
     * Starts at -1 and is overwritten by the user's gender when squareInfo reports unFillGender 0,
     * by the filter dialog, or by a successful requestMatch.
     */
    private var sexFilter: Int? = -1
    /**
     * Per the when block in the squareInfo observer: 0 filters by city, 1 by country name, and 2
     * by neither.
     */
    private var matchType: Int? = 1
    /**
     * Sent to loadSquareUsers. It holds a city, a country name or null, depending on matchType.
     */
    private var selectedCity: String? = null
    /**
     * city and country come from the local-language address. They feed the location label and
     * FilterDialog, and are kept apart from callInfoB.city and callInfoB.countryName.
     */
    private var city: String? = null
    private var country: String? = null
    /**
     * Selects between the first-upload branch and the changed-city branch in the local address
     * listener.
     */
    private var isLocationReady = false
    private var signInfo: SignInfoBean?= null
    /**
     * isRoomVisible records which way the room card slid last. isRoomPressed stops the 30 s timer
     * from hiding the card once the user has tapped it.
     */
    private var isRoomVisible = true
    private var isRoomPressed = false
    private var resumeTime = 0L
    private var timerDisposable: Disposable? = null
    private var locationUtil: FuseLocationUtil? = null
    lateinit var rxPermissions: RxPermissions

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_square, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requestLocation(false)
        startRoomTimer()

        // recommendRoom becomes the first room, or null for an empty list, so a tap on the card
        // opens nothing after an empty update.
        viewModel.recommendRooms.observe(viewLifecycleOwner, Observer<List<RecoRoomB>> { recommends ->
            recommendRoom = recommends.firstOrNull()
            if(recommends.isEmpty()){
                re_square_voice_room.visibility = View.GONE
            }else{
                re_square_voice_room.visibility = View.VISIBLE
                imageView_square_voice_recommond.loadImage(recommends[0].roomOwnerProfilePicture, transform = CircleCrop())
                txt_square_voice_room_name.text = recommends[0].ownerNickname
                imageView_square_voice_recommond.startAnimation(animation)
            }
        })
        // An empty list leaves the avatars already shown in place.
        viewModel.squareUsers.observe(viewLifecycleOwner, Observer<List<SquareUserB>> { users ->
            if (users.isNotEmpty()) {
                squareLayout.showAvatars(users)
            }
        })
        // When unFillGender is 0, the current user's gender becomes the filter and users load at
        // once. Any other value opens SelectDialog so that requestMatch can store a sex first.
        viewModel.squareInfo.observe(viewLifecycleOwner, Observer<SquareInfoP> { info ->
            if(info.unFillGender==0){
                sexFilter = currentUser().gender
                // Example: with matchType 1, selectedCity becomes callInfoB.countryName. A value
                // outside 0 to 2, such as null from the filter dialog, leaves selectedCity
                // unchanged.
                when(matchType){
                    0          -> {
                        selectedCity = AppRtmCallManager.callInfoB.city
                    }
                    1          -> {
                        selectedCity = AppRtmCallManager.callInfoB.countryName
                    }
                    2          -> {
                        selectedCity = null
                    }
                }

                viewModel.loadSquareUsers(true,
                        sexFilter,
                        matchType,
                        selectedCity,
                        AppRtmCallManager.callInfoB.latitude,
                        AppRtmCallManager.callInfoB.longitude)
            }else{
                val dialog = SelectDialog.Builder(requireActivity())
                dialog.setOnSelectListener(object : SelectDialog.OnSelectListener {
                    override fun onSelect(sex: Int?) {
                        sex?.let { requestMatch(it) }
                    }
                }, 0)
                dialog.show()
            }

            txt_squar_online_num.text = String.format(getString(R.string.txt_square_voice_online), info.onlineCount)

            txt_square_voice_time.text = getString(R.string.txt_square_voice_day)
            txt_square_voice_num.text = "${info.voiceSurplusCount}"
            // The !! throws if the server leaves voiceSurplusCount null.
            AppRtmCallManager.callInfoB.matchCount = info.voiceSurplusCount!!

            val topicMatch = info.topicMatch
            // Without a topic, the default title is shown, and the three voice fields on callInfoB
            // are set to null.
            if(topicMatch?.topicTitle==null){
                txt_squar_topic_title.text = getString(R.string.txt_square_voice_topic_title)
            }else{
                txt_squar_topic_title.text = info.topicMatch?.topicTitle
            }
            AppRtmCallManager.callInfoB.voiceId = topicMatch?.topicUuid
            AppRtmCallManager.callInfoB.voiceTitle = topicMatch?.topicTitle
            AppRtmCallManager.callInfoB.voiceContent = topicMatch?.topicContent
        })

        // A user tap runs this chain: UserActionDialog, then matchUser. On errcode 0 with data,
        // the dialog closes, and only if the user has a picture a TipDialog follows. Confirming it
        // opens a private Rong conversation carrying memberId and headImg extras, then calls
        // likeMember.
        squareLayout.setListener(object : HomeSquareLayout.SquareListener {
            override fun onUserClick(data: SquareUserB) {
                reportEvent("UserHeadCli")
                val progressDialog = UserActionDialog.Builder(requireActivity())
                val onItemClickListener = object : UserActionDialog.OnItemClickListener {
                    override fun onBackClick(memberId: Int, friendStatus: Int, dialog: UserActionDialog) {
                        viewModel.matchUser(requireActivity(), memberId, friendStatus) { it1 ->
                            if (it1.errcode == 0 && it1.data != null) {
                                dialog.dismiss()
                                val profilePicture = data.profilePicture
                                profilePicture?.let {
                                    TipDialog.Builder(requireActivity()).apply {
                                        setListener(object : TipDialog.OnConfirmListener {
                                            override fun onConfirm(dialog: TipDialog) {
                                                val bundle = Bundle()
                                                bundle.putString("memberId", "$memberId")
                                                bundle.putString("headImg", profilePicture)
                                                RongIM.getInstance().startConversation(
                                                        requireActivity(),
                                                        Conversation.ConversationType.PRIVATE,
                                                        data.rongCloudUserId, data.nickName,
                                                        bundle)
                                                viewModel.likeMember(memberId)
                                            }
                                        }, profilePicture, String.format(getString(R.string.txt_square_voice_matchlike_success_tip), data.nickName))
                                    }.show()
                                }
                            }
                        }
                    }
                }
                progressDialog.apply {
                    setListener(onItemClickListener, data)
                }.show()
            }
            override fun onRefreshClick() {
                // Zero coordinates mean no position is known yet, so the refresh falls back to
                // asking for location. This call passes false as its first argument, where the
                // filter and info paths pass true.
                if(AppRtmCallManager.callInfoB.longitude != 0.0
                        && AppRtmCallManager.callInfoB.latitude != 0.0){
                    viewModel.loadSquareUsers(false,
                            sexFilter,
                            matchType,
                            selectedCity,
                            AppRtmCallManager.callInfoB.latitude,
                            AppRtmCallManager.callInfoB.longitude)
                }else{
                    requestLocation(false)
                }
            }
        })
        // The voice button passes type 0 and the topic button passes type 1 to the same dialog
        // gate.
        imageView_square_voice_match.setSafeClick {
            val tip = getString(R.string.txt_square_dialog_match_voice_tip)
            showTopicMatchDialog(tip, 0)
        }

        imageView_square_topic_match.setSafeClick {
            val tip = String.format(getString(R.string.txt_square_dialog_match_topic_tip), AppRtmCallManager.callInfoB.voiceContent)
            showTopicMatchDialog(tip, 1)
        }

        // Each tap flips the card. A visible card slides from 0 to 150 px, or to -150 px in RTL. A
        // hidden card slides back from 1500 px, or -1500 px in RTL, to 0. The tap also sets
        // isRoomPressed, so the timer no longer hides the card.
        re_square_voice_room.setOnClickListener {
            reportEvent("RecommendedLiveStudioCli")
            isRoomPressed = true
            if(isRoomVisible){
                if(isRtl()) hideRoom(0F, -150F) else hideRoom(0F, 150F)
            }else{
                if(isRtl()) showRoom(-1500F, 0F) else showRoom(1500F, 0F)
            }
            recommendRoom?.let {
                // Every room type opens through startLive.
                // Nothing opens while recommendRoom is null.
                if(it.roomType.equals("0")){
                    ULiveAudienceActivity.startLive(requireActivity(), RecoRoomB.covert(it))
                }else{
                    ULiveAudienceActivity.startLive(requireActivity(), RecoRoomB.covert(it))
                }
            }

        }

        imageView_square_select.setOnClickListener {
            // Both coordinates must be nonzero before filtering. Here isHaveSex 0 opens
            // FilterDialog and any other value opens SelectDialog.
            if (AppRtmCallManager.callInfoB.latitude != 0.0 && AppRtmCallManager.callInfoB.longitude != 0.0) {
                if(AppRtmCallManager.callInfoB.isHaveSex==0){
                    reportEvent("ScreenCli")
                    val dialog = FilterDialog.Builder(requireActivity())
                    dialog.setFilter(object : FilterDialog.OnFilterListener {
                        // All three filters are overwritten, nulls included, before the user list
                        // reloads.
                        override fun onFilter(sex: Int?, city: String?, matchType: Int?) {
                            this@SquareFragment.sexFilter = sex
                            this@SquareFragment.matchType = matchType
                            this@SquareFragment.selectedCity = city

                            viewModel.loadSquareUsers(true,
                                    sexFilter,
                                    matchType,
                                    selectedCity,
                                    AppRtmCallManager.callInfoB.latitude,
                                    AppRtmCallManager.callInfoB.longitude)
                        }
                    }, sexFilter, city, country, matchType)
                    dialog.show()
                }else{
                    val dialog = SelectDialog.Builder(requireActivity())
                    dialog.setOnSelectListener(object : SelectDialog.OnSelectListener {
                        override fun onSelect(sex: Int?) {
                            sex?.let { requestMatch(it) }
                        }
                    }, 0)
                    dialog.show()
                }
            } else {
                requestLocation(false)
            }
        }

        imageView_square_voice_room.setSafeClick {
            randomMatchVoiceRoom()
        }

        sign.setOnClickListener {
            requestSignData()
        }

        if(!TextUtils.isEmpty(getCache("unico_square_position_lat")) && !TextUtils.isEmpty(getCache("unico_square_position_lon"))){
            isLocationReady = true
            AppRtmCallManager.callInfoB.latitude = getCache("unico_square_position_lat")!!.toDouble()
            AppRtmCallManager.callInfoB.longitude = getCache("unico_square_position_lon")!!.toDouble()
            AppRtmCallManager.callInfoB.city = getCache("unico_square_city")
            AppRtmCallManager.callInfoB.countryName = getCache("unico_square_country")

            // These two keys are written by the local address listener in requestLocation.
            city = getCache("unico_square_city_system")
            country = getCache("unico_square_country_system")
            txt_square_my_location.text = city
            viewModel.uploadLocation("${AppRtmCallManager.callInfoB.latitude},${AppRtmCallManager.callInfoB.longitude}"
                    , "${AppRtmCallManager.callInfoB.city}"
                    , "${AppRtmCallManager.callInfoB.countryName}") {
                // The buy dialog is offered only when the upload returns errcode 0.
                if(it.errcode==0){
                    viewModel.showBuyDialog(requireActivity())

                }
            }
        }else{
            isLocationReady = false
        }
    }



    /**
     * Registration is paired with the unregister in onPause, so events arrive only while resumed.
     * The sign state is checked on every resume, but the stale-data refresh runs only when
     * userVisibleHint is true.
     */
    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        resumeTime = System.currentTimeMillis()
        checkSign()
        if (userVisibleHint) {
            refreshIfStale()
        }
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onStop() {
        super.onStop()
        // The time since the last onResume, divided by 600000 with integer division. Example:
        // 1,500,000 ms gives 2, and anything under 600000 ms gives 0.
        val duration = System.currentTimeMillis() - resumeTime
        val minutes = duration / 600000
        analyticsReportWithArg("ScreenTime", "${minutes}")
        MobclickAgent.onEventValue(context,
                "ScreenTime", mapOf("CommunityTimeLong" to "广场页面停留时长"), minutes.toInt())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stores the current city as the baseline for the changed-city comparison in the local
        // address listener.
        putCache("unico_square_city_last", "${AppRtmCallManager.callInfoB.city}")
        hideAnimator?.cancel()
        showAnimator?.cancel()
        squareLayout.setListener(null)
        imageView_square_select.setOnClickListener(null)
        imageView_square_voice_match.setOnClickListener(null)
        re_square_voice_room.setOnClickListener(null)
        sign.setOnClickListener(null)
        imageView_square_voice_room.setOnClickListener(null)
        imageView_square_topic_match.setOnClickListener(null)
        // Disposing the timer keeps its callback from touching the card after the view is gone,
        // and release stops the location helper.
        timerDisposable?.dispose()
        imageView_square_voice_recommond.clearAnimation()
        locationUtil?.release()
    }

    /**
     * Handles only the "checkIn" type and ignores all others. It runs on the main thread, and only
     * between onResume and onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent) {
        val action = event.type
        when(action){
            "checkIn" -> {
                sign.visibility = View.GONE
                sign.cancelAnimation()
            }
        }
    }

    /**
     * The details are copied into an ArrayList. showSignDialog shows nothing until checkSign has
     * stored signInfo.
     */
    private fun requestSignData(){
        viewModel.getSignDetails(this) {
            showSignDialog(ArrayList(it))
        }
    }

    private fun randomMatchVoiceRoom() {
        // The activity is captured before the asynchronous match, and nothing starts if the
        // fragment is already detached.
        val context = activity ?: return
        viewModel.randomMatch(this){
            ULiveAudienceActivity.startLive(context, it)
        }
    }

    /**
     * A null timestamp is set to 0 first, so the first call always refreshes. Example: a refresh
     * 700000 ms ago passes the 600000 ms limit and reloads, while one 500000 ms ago does not.
     */
    private fun refreshIfStale() {
        if (viewModel.lastRefreshTime.value == null) {
            viewModel.lastRefreshTime.value = 0L
        }
        if (System.currentTimeMillis() - viewModel.lastRefreshTime.value!! > 600000) {
            viewModel.refresh(this)
            viewModel.lastRefreshTime.value = System.currentTimeMillis()
        }
    }
    /**
     * todaySignFlag 0 shows the animated sign button and stores signInfo for showSignDialog. Any
     * other value hides the button.
     */
    private fun checkSign(){
        viewModel.checkSign(this) {
            it.run {
                if(it.todaySignFlag==0){
                    sign.visibility = View.VISIBLE
                    sign.playAnimation()
                    signInfo = it
                    // "check" holds the last day in yyyy-MM-dd form on which the dialog opened by
                    // itself. A missing or different value opens it and stores today's date. The
                    // date is saved when the details are requested, not when the dialog appears.
                    val cacheDate = SharedPrefsUtil.getInstance().getString("check")
                    val date = DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd")

                    // Open the sign-in dialog automatically once per day
                    if(TextUtils.isEmpty(cacheDate) || cacheDate != date){
                        requestSignData()
                        SharedPrefsUtil.getInstance().putString("check", date)
                    }
                }else{
                    sign.visibility = View.GONE
                    sign.cancelAnimation()
                }

            }
        }
    }

    /**
     * A single emission after 30 s, delivered on the main thread, hides the card unless the user
     * has already tapped it. Any earlier timer is disposed first, so only one can be pending.
     */
    private fun startRoomTimer(){
        timerDisposable?.dispose()
        timerDisposable = Observable.timer(30, TimeUnit.SECONDS).subscribeOnIo().observeOnMain()
                .doOnNext {
                    if (!isRoomPressed) {
                        if (isRtl()) hideRoom(0F, -150F) else hideRoom(0F, 150F)
                    }
                }
                .subscribe()
    }

    /**
     * h and w are the start and end translationX in pixels. The previous show animator is
     * cancelled before a new one starts, and the room name reappears only when the slide ends.
     */
    private fun showRoom(h: Float, w: Float){
        isRoomVisible = true
        showAnimator?.cancel()
        showAnimator = ObjectAnimator.ofFloat(re_square_voice_room, "translationX", h, w).apply {
            interpolator = Injection.accelerateDecelerateInterpolator
            duration = 1000
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    txt_square_voice_room_name.visibility = View.VISIBLE
                }
            })
        }
        showAnimator?.start()
    }

    /**
     * isRoomVisible is cleared at once, before the slide plays. The name becomes INVISIBLE rather
     * than GONE, so the layout keeps its space.
     */
    private fun hideRoom(h: Float, w: Float) {
        isRoomVisible = false
        hideAnimator = ObjectAnimator.ofFloat(re_square_voice_room, "translationX", h, w).apply {
            interpolator = Injection.accelerateDecelerateInterpolator
            duration = 1000
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    txt_square_voice_room_name.visibility = View.INVISIBLE
                }
            })
        }
        hideAnimator?.start()
    }

    /**
     * withoutHint stops repeated prompts. After the permission request finishes, this runs again
     * with true. If the permission is still missing, that second call returns instead of asking
     * again.
     */
    private fun requestLocation(withoutHint: Boolean) {
        rxPermissions = RxPermissions(this)
        if (rxPermissions.isGranted("android.permission.ACCESS_FINE_LOCATION")) {
            // An existing helper only restarts updates. A new one gets its listeners before
            // connect, and starts updates once onConnected fires.
            locationUtil?.let {
                it.startLocationUpdates()
            } ?: run {
                locationUtil = FuseLocationUtil(requireActivity(), this)
                locationUtil?.let {
                    it.setConnectionListener(object : FuseLocationUtil.ConnectionListener{
                        override fun onConnected() {
                            locationUtil?.startLocationUpdates()
                        }

                        override fun onConnectionFailed() {

                        }

                    })
                    // The English fix, which the helper also caches for the next visit, sets the
                    // position, city and country that the local fix and the matches read.
                    it.setEnglishAddressListener(object : FuseLocationUtil.AddressListener {
                        override fun onAddressFailed() {
                        }

                        override fun onAddressFound(address: Address) {
                            // The English address's adminArea is what callInfoB stores as the
                            // city, and all matching and uploads use it.
                            AppRtmCallManager.callInfoB.latitude = address.latitude
                            AppRtmCallManager.callInfoB.longitude = address.longitude
                            AppRtmCallManager.callInfoB.city = address.adminArea
                            AppRtmCallManager.callInfoB.countryName = address.countryName
                        }
                    })
                    it.setLocalAddressListener(object : FuseLocationUtil.AddressListener {
                        override fun onAddressFailed() {
                            // A failed local lookup re-enters this method. With a helper already
                            // present, that restarts location updates.
                            requestLocation(false)
                        }

                        override fun onAddressFound(address: Address) {
                            // Only non-null fields replace the label and the cached local city and
                            // country.
                            if(address.adminArea!=null){
                                city = address.adminArea
                                txt_square_my_location.text = city
                                putCache("unico_square_city_system", address.adminArea)
                            }
                            if(address.countryName!=null){
                                country = address.countryName
                                putCache("unico_square_country_system", address.countryName)
                            }
                            // Uploads need nonzero coordinates plus a city and a country on
                            // callInfoB, which the English fix sets.
                            if(AppRtmCallManager.callInfoB.latitude != 0.0
                                    && AppRtmCallManager.callInfoB.longitude != 0.0
                                    && AppRtmCallManager.callInfoB.city != null
                                    && AppRtmCallManager.callInfoB.countryName != null){
                                // The first complete position is uploaded once and recorded as the
                                // last city. Later positions compare against that record. Example:
                                // last "A" and new "B" uploads again, while the same city skips
                                // the upload, and an empty record is filled without any upload.
                                if (!isLocationReady) {
                                    isLocationReady = true
                                    viewModel.uploadLocation("${AppRtmCallManager.callInfoB.latitude},${AppRtmCallManager.callInfoB.longitude}"
                                        , "${AppRtmCallManager.callInfoB.city}"
                                            , "${AppRtmCallManager.callInfoB.countryName}") {
                                        if(it.errcode==0){
                                            viewModel.showBuyDialog(requireActivity())

                                        }
                                    }
                                    putCache("unico_square_city_last", "${AppRtmCallManager.callInfoB.city}")
                                }else{
                                    Log.e("FuseLocationUtil", getCache("unico_square_city_last"))
                                    if(TextUtils.isEmpty(getCache("unico_square_city_last"))){
                                        putCache("unico_square_city_last", "${AppRtmCallManager.callInfoB.city}")
                                    }else{
                                        if(AppRtmCallManager.callInfoB.city!=getCache("unico_square_city_last")){
                                            Log.e("FuseLocationUtil", "不相同，可以上传")
                                            viewModel.uploadLocation("${AppRtmCallManager.callInfoB.latitude},${AppRtmCallManager.callInfoB.longitude}"
                                                    , "${AppRtmCallManager.callInfoB.city}"
                                                    , "${AppRtmCallManager.callInfoB.countryName}") {

                                            }
                                        }else{
                                            Log.e("FuseLocationUtil", "相同，不可以上传")
                                        }
                                    }
                                }
                            }
                        }

                    })
                }
                locationUtil?.connect()
            }

        } else {
            if (withoutHint) return

            rxPermissions.request("android.permission.ACCESS_FINE_LOCATION")
                    .subscribe {
                        requestLocation(true)
                    }
                    .bindDispose(this)
        }
    }

    private fun showTopicMatchDialog(tip: String, type: Int){
        // Zero coordinates trigger a new location request instead. isHaveSex 1 asks for a sex
        // first. Otherwise the match dialog opens only when no channel is active and the user id
        // is nonzero, and an active channel shows a toast instead.
        if(AppRtmCallManager.callInfoB.latitude!=0.0 && AppRtmCallManager.callInfoB.longitude!=0.0){
            if(AppRtmCallManager.callInfoB.isHaveSex==1){
                val dialog = SelectDialog.Builder(requireActivity())
                dialog.setOnSelectListener(object : SelectDialog.OnSelectListener {
                    override fun onSelect(sex: Int?) {
                        sex?.let { requestMatch(it) }
                    }
                }, 0)
                dialog.show()
            }else{
                if(AppRtmCallManager.callInfoB.mChannel==null){
                    if(currentUser().id!=0){
                        // clickMatchType is set on the shared callInfoB before the dialog opens.
                        AppRtmCallManager.callInfoB.clickMatchType = 1
                        reportEvent("TopicMatchingCli")
                        SquareVoiceMatchDialogFragment.newInstance(tip, type).show(childFragmentManager)
                    }
                }else{
                    showToast(R.string.txt_square_call_not_finish_tip)
                }

            }
        }else{
            requestLocation(false)
        }
    }

    /**
     * Sends the chosen sex with an empty first argument and null for the remaining profile fields.
     * On errcode 0, the sex becomes the local filter and the buy dialog is offered. The user list
     * is not reloaded here.
     */
    private fun requestMatch(sex: Int){
       ApiManager.getInstance().apiService
                .updateMember(ApiParams.getInstance().updateProfile("", null, sex, null, null, null))
                .compose(RxTransformers.applySchedulers())
                .subscribe(object : ApiObserver<ApiResult<*>>(requireActivity()) {
                    override fun onSuccess(apiResult: ApiResult<*>) {
                        if(apiResult.errcode==0){
                            sexFilter = sex
                            viewModel.showBuyDialog(requireActivity())
                        }
                    }
                })
    }

    /**
     * Shows only when both the activity and signInfo are available. The button's animation stops,
     * but the button stays visible until the checkIn event or the next checkSign hides it.
     */
    private fun showSignDialog(list: ArrayList<MemberSignProfitDetail>) {
        activity?.let {
            val manager = it.supportFragmentManager ?: return@let
            signInfo?.run {
                val dialogFragment = SignInDialogFragment.newInstance(this, list)
                dialogFragment.show(manager)
                sign.cancelAnimation()
            }
        }
    }
}
