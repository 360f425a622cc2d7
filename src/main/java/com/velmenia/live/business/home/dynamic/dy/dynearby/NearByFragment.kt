/*
 * Shows a paged, pull-to-refresh list of nearby users, gets the device location to report to
 * NearByListViewModel, and sends item taps to a live room, a profile or a private chat. The view
 * model owns the data: its pagedList feeds NearByAdapter and its loadStatus drives the refresh
 * spinner. Location comes from FuseLocationUtil once fine-location permission is granted, and the
 * first address with coordinates, region and country goes out through reportLocation. A swipe
 * refresh reloads the list only when coarse location is granted and coordinates, city and country
 * are already in preferences.
 */
package com.velmenia.live.business.home.dynamic.dy.dynearby

import android.Manifest
import android.location.Address
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.velmenia.live.R
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity
import com.velmenia.live.core.utils.extensions.hasPermission
import com.velmenia.live.core.utils.extensions.requirePermission
import com.velmenia.live.core.utils.getAppContext
import com.velmenia.live.core.utils.getPreferenceString
import com.velmenia.live.data.been.dynamic.NearByBean
import com.velmenia.live.utils.FuseLocationUtil
import io.reactivex.functions.Consumer
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import app.live.DelayedLoadFragment
import app.live.LoadStatusUtils
import app.live.NearByAdapter
import app.live.NearbySelectedEvent
import app.live.Analytics
import app.live.attachLifecycle
import kotlinx.android.synthetic.main.fragment_nearby.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NearByFragment : DelayedLoadFragment() {
    private lateinit var rxPermissions: RxPermissions
    private var locationUtil: FuseLocationUtil? = null
    /**
     * Scoped to this fragment, so the list and load status outlive view recreation while the
     * fragment itself lives.
     */
    private val viewModel: NearByListViewModel by lazy {
        ViewModelProviders.of(this).get(NearByListViewModel::class.java)
    }
    private val adapter: NearByAdapter by lazy {
        NearByAdapter()
    }

    /**
     * Stays true until one usable address has been reported, so later location updates do not
     * report again.
     */
    private var pendingLocation = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any view exists, and the list request below does not wait for the location
        // result.
        requestLocation(false)
        refreshList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_nearby, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialViews()
        // Observers are tied to viewLifecycleOwner, so they detach with the view and are not
        // doubled when the view is recreated.
        viewModel.loadStatus.observe(viewLifecycleOwner, Observer {
            refreshLayout.setRefreshing(LoadStatusUtils.isLoading(it))
        })
        viewModel.pagedList.observe(viewLifecycleOwner, Observer {
            adapter.submitList(it)
        })
    }

    private fun initialViews() {
        refreshLayout.setOnRefreshListener {
            // The spinner is cleared at once and comes back only if loadStatus then reports
            // loading.
            refreshLayout?.setRefreshing(false)
            loadIfLocationCached()
            tryRequireLocationPermission()
        }
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
        adapter.setListener { action, data -> handleAdapterListener(action, data) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        refreshLayout.setOnRefreshListener(null)
        locationUtil?.release()
    }

    /**
     * Delivered only between onResume and onPause, the window in which this fragment is registered
     * with the default EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: NearbySelectedEvent) {
        if (!hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            tryRequireLocationPermission()
        }
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    private fun reloadLocation() {
        requestLocation(false)
    }

    private fun refreshList() {
        viewModel.requestNearByList(true)
    }

    /**
     * Needs coarse location permission and all four preference values non-empty; if any check
     * fails, the refresh does nothing.
     */
    private fun loadIfLocationCached() {
        if (hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                && !TextUtils.isEmpty(getPreferenceString("unico_square_position_lat"))
                && !TextUtils.isEmpty(getPreferenceString("unico_square_position_lon"))
                && !TextUtils.isEmpty(getPreferenceString("unico_square_city"))
                && !TextUtils.isEmpty(getPreferenceString("unico_square_country"))) {
            refreshList()
        }
    }

    private fun tryRequireLocationPermission() {
        if (!hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // The callback restarts location updates and retries the cached-location load.
            requirePermission(Manifest.permission.ACCESS_COARSE_LOCATION, R.string.permission_dynamic_nearby) {
                reloadLocation()
                loadIfLocationCached()
            }
        }
    }

    /**
     * Unknown actions are ignored. For the two handled actions, data must be a NearByBean, or the
     * cast throws.
     */
    private fun handleAdapterListener(action: String, data: Any?) {
        when(action) {
            "item_click_live" -> {
                openNearByItem(data as NearByBean)
            }
            "item_click_message" -> {
                openConversation(data as NearByBean)
            }
        }
    }

    private fun openConversation(bean: NearByBean) {
        val activity = activity ?: return
        Analytics.logEvent("MainPageMsgCli")
        MobclickAgent.onEvent(activity, "MainPageMsgCli")
        val bundle = Bundle()
        // The bean id is passed as text under memberId in the extras given to the chat screen.
        bundle.putString("memberId", "${bean.id}")
        RongIM.getInstance().startConversation(
                activity,
                Conversation.ConversationType.PRIVATE,
                bean.rongCloudId ?: "",
                bean.nickName ?: "",
                bundle)
    }

    private fun openNearByItem(bean: NearByBean) {
        val activity = activity ?: return
        // liveStatus 0 opens the live room only when roomInfo is present, 1 opens the profile, and
        // any other value does nothing.
        if (bean.liveStatus == 0) {
            bean.roomInfo?.let {
                ULiveAudienceActivity.startLiveWithRefer(activity, it)
            }
        } else if (bean.liveStatus == 1) {
            UnicoPersonalInfoActivity.start(activity, bean.id)
        }
    }

    /**
     * fromDialog is true only when called back from the permission request, so a denial does not
     * trigger another prompt.
     */
    private fun requestLocation(fromDialog: Boolean) {
        rxPermissions = RxPermissions(this)
        if (rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            val util = locationUtil
            // The first granted call builds and connects the utility, and later calls, such as
            // retries after a failed address, only restart updates on it.
            if (util == null) {
                locationUtil = FuseLocationUtil(getAppContext(), this)
                locationUtil?.setConnectionListener(object : FuseLocationUtil.ConnectionListener {
                    override fun onConnectionFailed() {
                    }

                    override fun onConnected() {
                        locationUtil?.startLocationUpdates()
                    }

                })
                locationUtil?.setEnglishAddressListener(object : FuseLocationUtil.AddressListener {
                    override fun onAddressFailed() {
                        // A failed lookup retries; with the utility already built, this only
                        // restarts updates.
                        requestLocation(false)
                    }

                    override fun onAddressFound(address: Address) {
                        // An address missing coordinates, region or country is skipped and leaves
                        // pendingLocation true, so a later update can still report.
                        if (pendingLocation) {
                            if (address.hasLongitude() && address.hasLatitude()
                                    && address.adminArea != null && address.countryName != null) {
                                Log.i("IndexActivity", "LAT==" + address.latitude + " LON==" + address.longitude
                                        + " CITY==" + address.adminArea + " COUNTRY==" + address.countryName)
                                pendingLocation = false
                                // Coordinates are joined as lat,lon: latitude 31.2 and longitude
                                // 121.5 give 31.2,121.5.
                                viewModel.reportLocation(address.latitude.toString() + "," + address.longitude.toString(),
                                        address.adminArea, address.countryName)
                            }
                        }
                    }
                })
                locationUtil?.connect()
            } else {
                util.startLocationUpdates()
            }
        } else if (!fromDialog) {
            // Whatever the user answers, the result comes back into requestLocation with
            // fromDialog true, which starts location if granted and otherwise stops.
            rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(object : Consumer<Boolean> {
                override fun accept(t: Boolean) {
                    requestLocation(true)
                }

            }).attachLifecycle(this)
        }
    }
}
