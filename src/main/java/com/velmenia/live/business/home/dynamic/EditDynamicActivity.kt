/*
 * Lets the user put together a picture post with text, an optional topic and an optional location,
 * and hands the result to PublishDynamicSerivce. The picture grid is backed by one string list in
 * SimplePictureAdapter, where real paths are followed by an empty string while the list is under
 * DefaultConfig.limit. Drag sorting, picking and previewing all change that list, and the publish
 * button is enabled by its size. A draft can be saved as JSON in shared preferences and reopened
 * later through startWithHistory. The outcome of publishing comes back as an EventPublishDynamic,
 * which is received from onResume until onDestroy.
 */
package com.velmenia.live.business.home.dynamic

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Address
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.velmenia.live.R
import com.velmenia.live.business.home.dynamic.adapter.DynamicTopicAdapter
import com.velmenia.live.business.home.dynamic.adapter.SimplePictureAdapter
import com.velmenia.live.business.live.utils.sensitive.SensitiveFilterHelper
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.fromJson2
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.dynamic.DynamicEditHistory
import com.velmenia.live.data.been.dynamic.Topic
import com.velmenia.live.utils.FuseLocationUtil
import dotc.common.BaseActivity2
import app.live.ConfirmDialogFragment
import app.live.DefaultConfig
import app.live.DragSortHelper
import app.live.EditDynamicPresenter
import app.live.EditDynamicPresenterImpl
import app.live.EventAddDynamic
import app.live.EventPublishDynamic
import app.live.ExitDialog
import app.live.LoadingDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import app.live.RecyclerGestureListener
import app.live.ToastUtil
import app.live.TopicListView
import app.live.SharedPrefsUtil
import app.live.attachLifecycle
import app.live.plusAll
import app.live.withoutElement
import kotlinx.android.synthetic.main.activity_edit_dynamic.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getScreenWidth
import com.velmenia.live.core.utils.getScreenHeight
import app.live.ClickGuard

class EditDynamicActivity : BaseActivity2(), TopicListView {

    companion object {

        /**
         * Opens the editor with pictures already chosen. loadData reads the "Path" extra and adds
         * it to the grid.
         */
        fun startWithPaths(context: Context, path: ArrayList<String>, joinTopicId: Int = -1) {
            val intent = Intent(context, EditDynamicActivity::class.java)
            intent.putStringArrayListExtra("Path", path)
            intent.putExtra("JoinTopicId", joinTopicId)
            context.startActivity(intent)
        }

        /**
         * Opens the editor from a JSON DynamicEditHistory, the same shape saveEditHistory writes.
         * loadData restores pictures, text, coordinates, place text and topic from it.
         */
        fun startWithHistory(context: Context, dynamicHistoryJson: String) {
            val intent = Intent(context, EditDynamicActivity::class.java)
            intent.putExtra("DynamicHistoryJson", dynamicHistoryJson)
            context.startActivity(intent)
        }

    }

    /**
     * Assigned in loadData, so nothing may use it before loadData has run.
     */
    override lateinit var mPresenter: EditDynamicPresenter

    val topicAdapter = DynamicTopicAdapter()
    private var mPictureAdapter = SimplePictureAdapter()

    private lateinit var mRxPermissions: RxPermissions
    private var locationUtil: FuseLocationUtil? = null

    /**
     * Both start at 0.0 and are set only by a found address or a restored draft. They are sent
     * with the post even when no place was found.
     */
    private var longitude = 0.0
    private var latitude = 0.0

    /**
     * Width of one cell in the three-column grid. For example, a 1080 px wide screen where
     * dp2px(24) gives 72 yields (1080 - 72) / 3 = 336.
     */
    private val ItemHeight by lazy { (getScreenWidth() - dp2px(24)) / 3 }

    private val inputManager by lazy { getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }

    private lateinit var loadingDialog: LoadingDialog
    /**
     * Built on the first back press and reused after that, so its listeners are attached only
     * once.
     */
    private var draftDialog: ConfirmDialogFragment? = null

    /**
     * The grid sits inside a NestedScrollView, so the helper is given the current vertical scroll
     * to keep drag positions lined up with the scrolled content.
     */
    class ScrollChangeListener(private val dragSortHelper: DragSortHelper) :
        NestedScrollView.OnScrollChangeListener {

        override fun onScrollChange(
            view: NestedScrollView?,
            scrollX: Int,
            scrollY: Int,
            oldScrollX: Int,
            oldScrollY: Int
        ) {
            dragSortHelper.setScrollOffset(scrollY)
        }
    }

    /**
     * Saves the current post as a draft under HISTORY_EDIT_DYNAMIC, overwriting any earlier draft.
     */
    private fun saveEditHistory() {
        // Removes the trailing empty cell so that only real picture paths go into the draft.
        val list = emptyList<String>().plusAll(
            if (mPictureAdapter.data.last() == "") mPictureAdapter.data.subList(
                0,
                mPictureAdapter.data.size - 1
            ) else mPictureAdapter.data
        )
        // When no topic is selected, the id becomes -1 and the name becomes an empty string.
        // loadData restores a topic only when the name is not empty.
        val dynamic = DynamicEditHistory(
            list.toMutableList(),
            topicAdapter.getSelectedTopic()?.topicId ?: -1,
            topicAdapter.getSelectedTopic()?.topicName ?: "",
            edt_content.text.toString(),
            latitude, longitude, tv_location.text.toString()
        )
        val json = Gson().toJson(dynamic)
        SharedPrefsUtil.getInstance().putString("HISTORY_EDIT_DYNAMIC", json)
    }

    override fun getLayoutId() = R.layout.activity_edit_dynamic

    /**
     * Fills the grid in a fixed order: first the pictures from "Path", then the draft's pictures
     * added after them. After that it applies any topic left in preferences, starts locating, and
     * then loads the topic list.
     */
    override fun loadData() {
        intent.getStringArrayListExtra("Path")?.let {
            addPictures(it)
        }
        val history = intent.getStringExtra("DynamicHistoryJson")
        if (!TextUtils.isEmpty(history)) {
            val dynamic = history.fromJson2<DynamicEditHistory>()
            dynamic?.let {
                val list = dynamic.imgs
                for (s in list) {
                    if (s == "") list.withoutElement(s)
                }
                addPictures(dynamic.imgs)
                edt_content.setText(dynamic.content)
                longitude = dynamic.longitude
                latitude = dynamic.latitude
                tv_location.text = dynamic.position
                if (!TextUtils.isEmpty(dynamic.topicName)) {
                    topicAdapter.setSelectedTopic(Topic(dynamic.topicId, dynamic.topicName))
                }
            }
        }
        // A topic handed over through preferences is used once: if both the id and the name are
        // present, it becomes the pending topic and both keys are cleared.
        val topicId = SharedPrefsUtil.getInstance().getInt("TOPIC_ID")
        val topicName = SharedPrefsUtil.getInstance().getString("TOPIC_NAME")
        if (!TextUtils.isEmpty(topicName) && topicId != -1) {
            if (!TextUtils.isEmpty(topicName)) {
                topicAdapter.setPendingTopic(Topic(topicId, topicName))
            }
            SharedPrefsUtil.getInstance().clearKey("TOPIC_ID")
            SharedPrefsUtil.getInstance().clearKey("TOPIC_NAME")
        }
        // Passing false lets the permission prompt appear when location access is not yet granted.
        requestLocation(false)
        // The presenter reports back through onTopicsLoaded, because this activity is its
        // TopicListView.
        mPresenter = EditDynamicPresenterImpl(this, this)
        mPresenter.loadTopics()
    }

    override fun initView() {
        loadingDialog = LoadingDialog.create(this)
        v_select_location.setOnClickListener {
            if (ClickGuard.isFastClick()) return@setOnClickListener
            requestLocation(false)
        }
        // Back is handled here. onBackPressed routes to this click, so the system back key follows
        // the same draft logic.
        iv_back.setOnClickListener {
            if (ClickGuard.isFastClick()) return@setOnClickListener
            // A list of size one counts as nothing worth keeping. The stored draft is removed and
            // the screen closes without asking.
            if (mPictureAdapter.data.size == 1) {
                SharedPrefsUtil.getInstance().clearKey("HISTORY_EDIT_DYNAMIC")
                finish()
                return@setOnClickListener
            }
            if (draftDialog == null) {
                draftDialog = ConfirmDialogFragment.newInstance(
                    2,
                    getString(R.string.save_dynamic_draft_hint),
                    getString(R.string.save),
                    getString(R.string.discard)
                )
                draftDialog?.setConfirmListener(object :
                    ConfirmDialogFragment.ConfirmListener {
                    // Save stores the draft and then closes.
                    override fun onConfirm() {
                        saveEditHistory()
                        finish()
                    }

                    // Discard removes any stored draft and then closes.
                    override fun cancel() {
                        SharedPrefsUtil.getInstance().clearKey("HISTORY_EDIT_DYNAMIC")
                        finish()
                    }
                })
            }
            draftDialog?.show(supportFragmentManager, ExitDialog::class.java.name)
        }
        rv_topic.visibility = View.VISIBLE
        rv_topic.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_topic.adapter = topicAdapter
        // Tapping a topic hides the keyboard and toggles it. Tapping the selected topic clears the
        // selection, and tapping any other topic selects it and reports the choice.
        topicAdapter.setOnItemChildClickListener { adapter, view, position ->
            edt_content.clearFocus()
            edt_content.isCursorVisible = false
            inputManager.hideSoftInputFromWindow(edt_content.windowToken, 0)
            val topic = adapter.getItem(position) as? Topic
            topic?.let {
                if (it == topicAdapter.getSelectedTopic()) {
                    topicAdapter.setSelectedTopic(null)
                } else {
                    topicAdapter.setSelectedTopic(it)
                    analyticsReport("WriteBlogChooseTopic")
                }
                topicAdapter.notifyDataSetChanged()
            }
        }
        // Tapping the status icon clears a shown place and turns the icon back into an arrow. The
        // stored latitude and longitude stay unchanged.
        iv_location_status.setOnClickListener {
            if (ClickGuard.isFastClick()) return@setOnClickListener
            edt_content.clearFocus()
            edt_content.isCursorVisible = false
            if (tv_location.text.isNotEmpty()) {
                tv_location.text = ""
                iv_location_status.setImageResource(R.mipmap.arrow_right)
            }
        }
        recycler_view.adapter = mPictureAdapter
        recycler_view.layoutManager = GridLayoutManager(this, 3)
        val dragSortHelper =
            DragSortHelper(mPictureAdapter, mPictureAdapter.data, object : DragSortHelper.Callback {
                // Runs after a drag moves or removes a cell. It adds an empty cell back when the
                // list is under the limit and does not already end in one, then updates the button
                // state.
                override fun onOrderChanged() {
                    val data = mPictureAdapter.data
                    val lastItem = data.last()
                    if (data.size < DefaultConfig.limit) {
                        if (lastItem.isNotEmpty()) {
                            data.add("")
                        }
                    }
                    mPictureAdapter.notifyDataSetChanged()
                    // Size above one is required. For example, one picture plus the trailing empty
                    // cell gives 2.
                    btn_publish.isEnabled = mPictureAdapter.data.size > 1
                }

                // While a dragged picture is over the delete zone, the hint text tells the user
                // that letting go will remove it.
                override fun onDeleteHover(hover: Boolean) {
                    if (hover) {
                        tv_delete.text = "Release to remove"
                    } else {
                        tv_delete.setText(R.string.drag_hint)
                    }
                }

                override fun onDeleteZoneVisibility(visible: Boolean) {
                    rl_delete.visibility = if (visible) View.VISIBLE else View.GONE
                }
            }).apply {
                // The value passed is the screen height minus 64 dp minus a third of a cell. For
                // example, a 2340 px screen, a dp2px(64) of 192 and a 336 px cell give 2340 - 192
                // - 112 = 2036.
                setItemHeight(getScreenHeight() - dp2px(
                    64
                ) - ItemHeight / 3)
            }
        val itemTouchHelper = ItemTouchHelper(dragSortHelper)
        itemTouchHelper.attachToRecyclerView(recycler_view)
        recycler_view.addOnItemTouchListener(object :
            RecyclerGestureListener(recycler_view) {
            // A tap on the empty cell opens the picker, given the number of pictures already
            // chosen (size minus the empty cell). A tap on a picture opens the preview with only
            // real paths, starting at the tapped position.
            override fun onItemClick(vh: RecyclerView.ViewHolder) {
                val position = vh.adapterPosition
                val data = mPictureAdapter.data
                if (data[position] == "") {
                    SelectPictureActivity.start(
                        this@EditDynamicActivity,
                        data.size - 1
                    )
                } else {
                    EditPreviewGalleryActivity.start(
                        this@EditDynamicActivity,
                        if (data.last() == "") data.subList(
                            0,
                            data.size - 1
                        ) else data, position
                    )
                }
            }

            // Only picture cells can be dragged; a long press on the empty cell does nothing.
            override fun onItemLongClick(vh: RecyclerView.ViewHolder) {
                val position = vh.adapterPosition
                if (mPictureAdapter.data[position] != "") {
                    inputManager.hideSoftInputFromWindow(edt_content.windowToken, 0)
                    // Brings the grid to the front so the dragged cell is drawn above the views
                    // around it.
                    recycler_view.bringToFront()
                    itemTouchHelper.startDrag(vh)
                }
            }
        })
        scroll_view.setOnScrollChangeListener(ScrollChangeListener(dragSortHelper))
        edt_content.setOnClickListener {
            if (ClickGuard.isFastClick()) return@setOnClickListener
            edt_content.isCursorVisible = true
        }
        edt_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Keeps the text at no more than 500 characters. For example, a paste that gives 520
            // characters after trimming is replaced by its first 500. The setText call runs this
            // watcher again, but by then the length is 500, so it stops.
            override fun afterTextChanged(s: Editable?) {
                val v = edt_content.text.toString().trim()
                if (!TextUtils.isEmpty(v) && v.length > 500) {
                    edt_content.setText(v.subSequence(0, 500))
                }
            }
        })
        // Does nothing when the list is empty. Otherwise it sends the post to the service and
        // waits, with the loading dialog shown, for onEvent.
        btn_publish.setThrottleClickListener {
            val data = mPictureAdapter.data
            if (data.isEmpty()) {
                return@setThrottleClickListener
            }
            // The paths sent to the service must not include the empty cell. A copy without it
            // goes into the intent, and the adapter's own list is left as it is.
            val paths = if (data.last() == "") data.subList(0, data.size - 1) else data
            Log.i("EditDynamicActivity", "pic size==" + paths.size)
            // The text is passed through the sensitive-word filter before it is sent, so the
            // service receives the filtered content.
            val dynamicContent = SensitiveFilterHelper.filterText(edt_content.text.toString())

            // With no topic selected, the service receives id -1 and an empty name.
            val topicId = topicAdapter.getSelectedTopic()?.topicId ?: -1
            val topicName = topicAdapter.getSelectedTopic()?.topicName
            val position = tv_location.text.toString()

            val intent = Intent(this, PublishDynamicSerivce::class.java)
            intent.putStringArrayListExtra("Path", ArrayList(paths))
            intent.putExtra("DynamicContent", dynamicContent)
            intent.putExtra("TopicId", topicId)
            intent.putExtra(
                "TopicName",
                if (!TextUtils.isEmpty(topicName)) topicName else ""
            )
            intent.putExtra("Position", position)
            intent.putExtra("Latitude", latitude)
            intent.putExtra("Longitude", longitude)
            startService(intent)
            loadingDialog.show()
        }
        ll_location.setOnClickListener {
            if (ClickGuard.isFastClick()) return@setOnClickListener
            edt_content.clearFocus()
            edt_content.isCursorVisible = false
            progress_bar.visibility = View.VISIBLE
            requestLocation(false)
        }
        // Tapping blank areas hides the keyboard. v_empty1 reuses v_empty's click handling.
        v_empty.setOnClickListener {
            inputManager.hideSoftInputFromWindow(edt_content.windowToken, 0)
        }
        v_empty1.setOnClickListener { v_empty.performClick() }
    }

    /**
     * Code 102 appends the returned paths after the current ones. Code 103 clears the list first
     * and so replaces every picture with the returned paths.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            102 -> {
                data?.let {
                    val paths = it.getStringArrayListExtra("Path")
                    addPictures(paths)
                }
            }
            103 -> {
                data?.let {
                    val paths = it.getStringArrayListExtra("Path")
                    mPictureAdapter.data.clear()
                    addPictures(paths)
                }
            }
        }
    }

    /**
     * Sends back through the back button's click listener, including its fast-click guard.
     */
    override fun onBackPressed() {
        iv_back?.performClick()
    }

    /**
     * Stops location work and removes listeners. It also unregisters from EventBus, ending the
     * registration made in onResume.
     */
    override fun onDestroy() {
        locationUtil?.release()
        v_empty.setOnClickListener(null)
        v_empty1.setOnClickListener(null)
        v_select_location.setOnClickListener(null)
        iv_back.setOnClickListener(null)
        iv_location_status.setOnClickListener(null)
        edt_content.setOnClickListener(null)
        edt_content.addTextChangedListener(null)
        btn_publish.setOnClickListener(null)
        ll_location.setOnClickListener(null)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Handles the publish result on the main thread. The loading dialog is dismissed for every
     * code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventPublishDynamic) {
        loadingDialog.dismiss()
        // Code 0 means success. The draft is removed, EventAddDynamic is posted to other
        // listeners, and the screen closes. 1001 is only reported, while 1002 also shows a toast.
        // Any other code only dismisses the dialog.
        if (event.code == 0) {
            if (topicAdapter.getSelectedTopic() != null) {
                analyticsReport("WriteBlogChooseTopicSuc")
            } else {
                analyticsReport("BlogPublished")
            }
            SharedPrefsUtil.getInstance().clearKey("HISTORY_EDIT_DYNAMIC")
            EventBus.getDefault().post(EventAddDynamic(true))
            finish()
        } else if (event.code == 1001) {
            analyticsReport("BlogPublishFailed")
        } else if (event.code == 1002) {
            ToastUtil.show(R.string.publish_dynamic_fail_hint)
            analyticsReport("BlogPublishFailed")
        }
    }

    /**
     * Events are received from the first resume until the screen is destroyed, so a publish
     * result posted while paused is still delivered here.
     */
    override fun onPause() {
        super.onPause()
    }

    /**
     * EventBus does not allow the same subscriber to register twice, so the check lets repeated
     * resumes run safely.
     */
    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * The noPrompt flag separates the first attempt from the retry made after the permission
     * answer. On the retry, a missing permission just hides the progress bar, so a refusal does
     * not ask again.
     */
    private fun requestLocation(noPrompt: Boolean) {
        mRxPermissions = RxPermissions(this)
        if (mRxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // The location helper is built and connected only once. Later calls only restart
            // location updates on the helper that already exists.
            if (locationUtil == null) {
                locationUtil =
                    FuseLocationUtil(
                        this,
                        this
                    )
                locationUtil?.setConnectionListener(object :
                    FuseLocationUtil.ConnectionListener {
                    // Updates start only after the helper reports that it is connected.
                    override fun onConnected() {
                        progress_bar.visibility = View.GONE
                        locationUtil?.startLocationUpdates()
                    }

                    override fun onConnectionFailed() {
                        progress_bar.visibility = View.GONE
                        ToastUtil.show(R.string.location_get_content)
                    }
                })
                locationUtil?.setLocalAddressListener(object : FuseLocationUtil.AddressListener {
                    // Shows the address's admin area as the place text and stores its coordinates.
                    // The icon changes to the close image, which the status icon's click handler
                    // can use to clear the place.
                    override fun onAddressFound(address: Address) {
                        progress_bar.visibility = View.GONE
                        @Suppress("UNUSED_VARIABLE") val local = address.locality
                        val content = address.adminArea
                        tv_location.text = content
                        longitude = address.longitude
                        latitude = address.latitude
                        iv_location_status.setImageResource(R.mipmap.close)
                    }

                    override fun onAddressFailed() {
                        progress_bar.visibility = View.GONE
                    }
                })
                locationUtil?.connect()
            } else {
                locationUtil?.startLocationUpdates()
            }
        } else {
            if (noPrompt) {
                progress_bar.visibility = View.GONE
                return
            }
            // Once the user answers, the method runs again with noPrompt set to true, whatever the
            // answer was.
            mRxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe { requestLocation(true) }.attachLifecycle(this)
        }
    }

    /**
     * Appends paths before the empty cell. The empty cell is removed first, the new paths are
     * added, and then it is added back if the list is still under DefaultConfig.limit. So the list
     * ends in at most one empty cell, which is only present below the limit.
     */
    private fun addPictures(list: List<String>) {
        val data = mPictureAdapter.data
        // An empty path at the end is the "add picture" cell
        if (data.size > 0) {
            if (data.last() == "") {
                data.removeAt(data.size - 1)
            }
        }
        data.addAll(list)
        if (data.size < DefaultConfig.limit) {
            data.add("")
        }
        mPictureAdapter.notifyDataSetChanged()
        btn_publish.isEnabled = mPictureAdapter.data.size > 1
    }

    /**
     * Adds the loaded topics to the topic row. A selected or pending topic set earlier in loadData
     * is handled by the adapter.
     */
    override fun onTopicsLoaded(topicList: List<Topic>) {
        topicAdapter.addTopics(ArrayList(topicList))
    }
}
