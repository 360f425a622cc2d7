/*
 * Wraps Google Play services location so that the current position is looked up, turned into an
 * address twice, and the results are handed back through listeners. A GoogleApiClient is connected
 * with connect(). When it connects, onConnected builds the location request and then tells the
 * ConnectionListener. After that, startLocationUpdates registers the shared locationCallback with
 * the fused provider. Each fix is reverse geocoded on an IO thread: once in LocaleManager's locale
 * for the local listener, and once in Locale.US, which also saves coordinates, admin area and
 * country to preferences before the English listener is told. release() undoes registration and
 * connection and drops every listener.
 */
package com.velmenia.live.utils

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.util.Log
import app.live.ListUtils
import app.live.LocaleManager
import app.live.attachLifecycle
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.velmenia.live.core.utils.savePreference
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import com.google.android.gms.location.FusedLocationProviderClient
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Single
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationServices
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import com.google.android.gms.common.api.GoogleApiClient
import java.util.Locale

/**
 * 对经纬度的处理
 */

class FuseLocationUtil(private val mContext: Context, private val owner: LifecycleOwner) {

    /**
     * Receives addresses geocoded in LocaleManager's locale, while englishAddressListener receives
     * Locale.US results; either may be null, and then its notifications are skipped.
     */
    private var localAddressListener: AddressListener? = null
    private var englishAddressListener: AddressListener? = null

    /**
     * Told about connect, suspension and failure, and also when a location result has no last
     * location or requestUpdates finds the client disconnected.
     */
    private var connectionListener: ConnectionListener? = null

    private val googleApiClient: GoogleApiClient
    private val compositeDisposable by lazy { CompositeDisposable() }

    /**
     * One callback instance is shared by requestUpdates and release, so removeLocationUpdates
     * removes exactly the registration that was made.
     */
    private val locationCallback: LocationCallback
    /**
     * Stays null until onConnected runs createLocationRequest.
     */
    private var locationRequest: LocationRequest? = null
    /**
     * Created on the first requestUpdates call that finds the client connected, then reused.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null

    companion object {}

    init {
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                super.onLocationResult(locationResult)
                // Each result with a last location starts two independent geocodes; a result
                // without one is reported as a connection failure.
                if (locationResult != null && locationResult.lastLocation != null) {
                    val location = locationResult.lastLocation
                    if (location != null) {
                        geocodeLocal(location)
                        geocodeEnglish(location)
                    }

                } else {
                    connectionListener?.onConnectionFailed()

                }
            }
        }
        // Building does not connect; connect() must be called. In onConnected the request is built
        // before the listener is told, so a listener that calls startLocationUpdates right away
        // finds it set.
        googleApiClient = GoogleApiClient.Builder(mContext, object : GoogleApiClient.ConnectionCallbacks {
            override fun onConnectionSuspended(p0: Int) {
                connectionListener?.onConnectionFailed()
            }

            override fun onConnected(p0: Bundle?) {
                createLocationRequest()
                connectionListener?.onConnected()
            }
        }, object : GoogleApiClient.OnConnectionFailedListener {
            override fun onConnectionFailed(p0: ConnectionResult) {
                Log.e("error", "连接Google失败")
                connectionListener?.onConnectionFailed()
            }
        }).apply {
            addApi(LocationServices.API)
        }.build()
        Log.i("devlog","mGoogleApiClient.isConnected"+googleApiClient.isConnected)
    }

    /**
     * Removes updates (skipped if no client was ever created), disconnects when connected or still
     * connecting, then nulls the listeners so geocode results arriving later reach nobody.
     */
    fun release() {
        fusedLocationClient?.removeLocationUpdates(locationCallback)
        if (googleApiClient.isConnected || googleApiClient.isConnecting) {
            googleApiClient.disconnect()
        }


        if (connectionListener != null) {
            connectionListener = null
        }

        if (localAddressListener != null) {
            localAddressListener = null
        }

        if (englishAddressListener != null) {
            englishAddressListener = null
        }
    }

    /**
     * 获取当前位置，（并设置结果监听）
     */
    fun startLocationUpdates() {
        requestUpdates(locationCallback)
    }

    /**
     * 连接google
     */
    fun connect() {
        // Connects only when neither connected nor connecting, so repeated calls while a
        // connection is pending do not restart it.
        if (!googleApiClient.isConnected) {
            if (!googleApiClient.isConnecting) {
                googleApiClient.connect()
            }
        }
    }

    /**
     * 创建一个连接google时的 位置请求配置
     */
    private fun createLocationRequest() {
        // Asks for updates about every 30 000 ms but accepts them as often as every 5 000 ms, at
        // high accuracy; each onConnected replaces the previous request.
        locationRequest = LocationRequest().apply {
            setInterval(30 * 1000L)
            setFastestInterval(5 * 1000L)
            setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        }

    }


    /**
     * 监听locationRequest
     */
    private fun requestUpdates(locationCallback: LocationCallback): Unit {
        // When disconnected, this starts a connection and reports failure at once; nothing in this
        // class retries, so the caller must call startLocationUpdates again after onConnected.
        if (!googleApiClient.isConnected) {
            googleApiClient.connect()
            connectionListener?.onConnectionFailed()
            return
        }
        if (fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext)
        }
        //获取经纬度
        fusedLocationClient?.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
    }

    /**
     * 通过经纬度 获取 地址和国家 等
     */

    private fun geocodeEnglish(location: Location) {
        // Geocoder asks for at most one address; the lookup runs on the IO scheduler and the
        // result is handled on the main thread.
        val connect = Single
                .create(SingleOnSubscribe<List<Address>> {
                    it.onSuccess(Geocoder(mContext, Locale.US)
                            .getFromLocation(location.latitude, location.longitude, 1))
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<List<Address>> {
                    // A list rejected by ListUtils.isNotEmpty leads to onAddressFailed, as does
                    // any error thrown by the Geocoder via the error consumer.
                    if (ListUtils.isNotEmpty(it)) {
                        val address = it[0]

                        // Each field is saved only when present, so a missing field leaves the
                        // earlier saved value in place; the listener is told in any case.
                        if (address.hasLongitude() && address.hasLatitude()) {
                            savePreference("unico_square_position_lat", address.latitude.toString())
                            savePreference("unico_square_position_lon", address.longitude.toString())
                            Log.e("FuseLocationUtil", "获取英文经纬度成功")
                        }

                        // The admin area is what gets stored under the city key.
                        if (address.adminArea != null) {
                            val city = address.adminArea
                            savePreference("unico_square_city", city)
                            Log.e("FuseLocationUtil", "获取英文经城市成功")
                        }
                        if (address.countryName != null) {
                            val country = address.countryName
                            savePreference("unico_square_country", country)
                            Log.e("FuseLocationUtil", "获取英文经国家成功")
                        }

                        englishAddressListener?.onAddressFound(address)
                        return@Consumer
                    }
                    englishAddressListener?.onAddressFailed()
                }, Consumer<Throwable>
                {
                    englishAddressListener?.onAddressFailed()
                })
        //下面加进去管理
        connect.attachLifecycle(owner)
    }

    /**
     * Same IO-to-main pipeline as geocodeEnglish, but with the app's locale and nothing saved to
     * preferences.
     */
    private fun geocodeLocal(location: Location) {
        val connect = Single
                .create(SingleOnSubscribe<List<Address>> {
                    it.onSuccess(Geocoder(mContext, LocaleManager.getLocale())
                            .getFromLocation(location.latitude, location.longitude, 1))
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<List<Address>> {
                    if (ListUtils.isNotEmpty(it)) {
                        val address = it[0]
                        localAddressListener?.onAddressFound(address)
                        return@Consumer
                    }
                    localAddressListener?.onAddressFailed()
                }, Consumer<Throwable>
                {
                    localAddressListener?.onAddressFailed()
                })
        //下面加进去管理
        connect.attachLifecycle(owner)
    }

    /**
     * Each setter replaces the previous listener; only one listener of each kind is held.
     */
    fun setEnglishAddressListener(listener: AddressListener) {
        englishAddressListener = listener
    }

    fun setConnectionListener(listener: ConnectionListener) {
        connectionListener = listener
    }

    fun setLocalAddressListener(listener: AddressListener) {
        localAddressListener = listener
    }


    /**
     * For each geocode that completes, either onAddressFound with the first address or
     * onAddressFailed is called.
     */
    interface AddressListener {
        fun onAddressFound(address: Address)
        fun onAddressFailed()
    }

    interface ConnectionListener {
        fun onConnected()
        fun onConnectionFailed()
    }


}
