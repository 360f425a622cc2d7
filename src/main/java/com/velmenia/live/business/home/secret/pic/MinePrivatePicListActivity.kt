/*
 * Shows one member's private photos in a four-column grid, paged from a view model keyed by member
 * id, and lets the owner pick and upload more. Callers launch it through start or
 * startWithMemberId, which put the member id and an optional list of picked paths into the intent.
 * onCreate requests the first page, wires the grid, starts the upload service on a fresh create,
 * and observes load status and paged data. Uploads and finish requests arrive as EventBus events
 * between onCreate and onDestroy, and tapping a photo opens a full-screen preview.
 */
package com.velmenia.live.business.home.secret.pic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.DynamicPublishLauncher
import app.live.FinishActivityEvent
import app.live.PrivatePicUploadedEvent
import app.live.HeaderSpanSizeLookup
import app.live.LoadStatusUtils
import app.live.PrivatePicAdapter as MinePrivatePicListAdapter
import cc.shinichi.library.ImagePreview
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.setThrottleClickListener as throttleClick
import com.velmenia.live.core.utils.getUser as currentUser
import com.velmenia.live.ui.PureBaseActivity
import com.velmenia.live.ui.widget.MyToolBar
import com.velmenia.live.widgets.RefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MinePrivatePicListActivity : PureBaseActivity() {

    /**
     * Read on first use and 0 when the extra is absent, so the intent must be in place first;
     * onCreate's refresh call is the first access.
     */
    private val memberIdLazy = lazy {
        intent.getIntExtra("extra_member_id", 0)
    }
    private val memberId by memberIdLazy

    /**
     * Null when launched through startWithMemberId, which makes startUploadService do nothing.
     */
    private val picPathLazy = lazy {
        intent.getStringArrayListExtra("Path")
    }
    private val picPath by picPathLazy

    /**
     * The view model is scoped to this activity, so it outlives configuration changes and a
     * recreated screen keeps its paged list.
     */
    private val viewModelLazy = lazy {
        ViewModelProviders.of(this).get(MinePrivatePicListViewModel::class.java)
    }
    private val viewModel by viewModelLazy

    private val adapterLazy = lazy {
        MinePrivatePicListAdapter()
    }
    private val adapter by adapterLazy

    companion object {

        /**
         * Passes the picked paths along so the new screen uploads them when it is first created.
         */
        fun start(context: Context, path: ArrayList<String>, memberId: Int) {
            val intent = Intent(context, MinePrivatePicListActivity::class.java)
                    .putStringArrayListExtra("Path", path)
                    .putExtra("extra_member_id", memberId)
            context.startActivity(intent)
        }

        fun startWithMemberId(context: Context, memberId: Int) {
            context.startActivity(Intent(context, MinePrivatePicListActivity::class.java)
                    .putExtra("extra_member_id", memberId))
        }

    }

    private fun initViews() {
        //设置下拉刷新
        findCachedViewById<RefreshLayout>(R.id.refreshLayout)!!.setOnRefreshListener {
            // Stops the pull spinner at once; the loadStatus observer in onCreate turns it back on
            // while the request is loading.
            findCachedViewById<RefreshLayout>(R.id.refreshLayout)?.isRefreshing = false
            refresh()
        }
        //初始化recyclerview
        findCachedViewById<RecyclerView>(R.id.recyclerView)!!.apply {
            // Four columns, and HeaderSpanSizeLookup decides each position's span from the
            // adapter.
            layoutManager = GridLayoutManager(context, 4)
                    .apply {
                        spanSizeLookup = HeaderSpanSizeLookup(this@MinePrivatePicListActivity.adapter)
                    }
            // With no item animator, list updates from submitList change cells without animating
            // them.
            itemAnimator = null
            adapter = this@MinePrivatePicListActivity.adapter
        }
        //添加事件
        adapter.setListener(::handleAdapterListener)
    }

    /**
     * Only the photo-click action is handled and any other action string is ignored. The item is
     * cast to String and shown alone at index 0, with zoom levels 1, 3 and 8 and a 500 ms
     * transition.
     */
    private fun handleAdapterListener(action: String, item: Any?) {
        when (action) {
            "item_mine_private_pic_click" -> {
                ImagePreview.getInstance()
                        .setContext(this)
                        .setIndex(0)
                        .setImage(item as String)
                        .setShowDownButton(false)
                        .setScaleLevel(1, 3, 8)
                        .setZoomTransitionDuration(500).start()
            }
        }
    }

    private fun startUploadService() {
        picPath?.let {
            // The paths are copied into a fresh ArrayList for the service extra.
            startService(Intent(this, UploadPrivatePicSerivce::class.java).apply {
                putStringArrayListExtra("Path", ArrayList(it))
            })
        }
    }

    private fun refresh() {
        // Asks for memberId's list, and the view model reports progress through loadStatus under
        // the same id.
        viewModel.dispatchRequestPicList(true, memberId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Picker results are handed to DynamicPublishLauncher, which pairs with startPictureSelect
        // in the upload button's click handler.
        DynamicPublishLauncher.onMinePicResult(this, requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_private_pic)
        // Registered here and unregistered in onDestroy; FinishActivityEvent only closes this
        // screen while it is in the foreground.
        EventBus.getDefault().register(this)
        // refresh can run before initViews because it only touches the view model, and the
        // observers added below deliver results once the lifecycle starts.
        refresh()
        initViews()
        // Uploads the picked photos once; does nothing when no Path list was passed in.
        if (savedInstanceState == null) startUploadService()
        viewModel.loadStatus.observe(this, Observer {
            // loadStatus holds statuses keyed by member id, and only this member's entry drives
            // the spinner. A null map or a missing key leaves the spinner unchanged.
            it?.get(memberId)?.let {
                findCachedViewById<RefreshLayout>(R.id.refreshLayout)!!.isRefreshing = LoadStatusUtils.isLoading(it)
            }
        })
        viewModel.getPagedPics(memberId).observe(this, Observer {
            // Each emitted list replaces the adapter's content.
            adapter.submitList(it)
        })

        // The upload button appears only on the user's own page: member 12 viewed by user 12 sees
        // it, but viewed by user 7 does not.
        if (memberId == currentUser().id) {
            findCachedViewById<ImageView>(R.id.imageView_private_upload_pic)!!.visibility = View.VISIBLE
        } else {
            findCachedViewById<ImageView>(R.id.imageView_private_upload_pic)!!.visibility = View.GONE
        }
        //提交按钮
        findCachedViewById<ImageView>(R.id.imageView_private_upload_pic)!!.apply {
            throttleClick {
                // The picked result comes back through onActivityResult.
                DynamicPublishLauncher.startPictureSelect(this@MinePrivatePicListActivity, memberId)
            }
        }
        findCachedViewById<MyToolBar>(R.id.toolbar)!!.title = getString(R.string.mine_private_pic)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        //释放空间
        findCachedViewById<RefreshLayout>(R.id.refreshLayout)!!.setOnRefreshListener(null)
        findCachedViewById<ImageView>(R.id.imageView_private_upload_pic)!!.setOnClickListener(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FinishActivityEvent) {
        // An event that arrives while the screen is paused or stopped is dropped, and the screen
        // stays open.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) finish()
    }

    /** The upload service's photos reached the server: the list shows them. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PrivatePicUploadedEvent) {
        refresh()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Created on the first lookup and keyed by view id.
     */
    private var viewCache: HashMap<Int, View?>? = null

    // Looks a view up once and keeps the result, a missing view included
    fun <T : View> findCachedViewById(id: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        @Suppress("UNCHECKED_CAST")
        return view as T?
    }
}
