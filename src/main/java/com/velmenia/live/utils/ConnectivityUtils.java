/*
 * Turns network connectivity changes into EventBus RefreshEvents named "network_lose" and
 * "network_available". Below API 24 (N) it uses a broadcast receiver; from N on it uses a
 * default-network callback. Both paths go through the two static notify methods, which share the
 * networkLost flag. register and unregister must be paired on the same instance, which is the
 * singleton from InstanceHolder.
 */
package com.velmenia.live.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import app.live.RefreshEvent;

import org.greenrobot.eventbus.EventBus;

public class ConnectivityUtils extends BroadcastReceiver {

    /**
     * Set only by register; onReceive measures its 500 ms quiet window from this time.
     */
    public long lastEventTime;

    public static ConnectivityUtils getInstance() {
        return InstanceHolder.getInstance();
    }

    public ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Static, so it is shared by every path; true from a posted loss until the next available
     * notification.
     */
    public static boolean networkLost = false;

    /**
     * Posts on every call, even when a loss was already reported.
     */
    public static void notifyNetworkLost() {
        networkLost = true;
        EventBus.getDefault().post(new RefreshEvent("network_lose"));
    }

    /**
     * Posts only on a lost-to-available transition, so two onAvailable calls after one loss yield
     * one event, and nothing is posted if no loss came first.
     */
    public static void notifyNetworkAvailable() {
        if (networkLost) {
            networkLost = false;
            EventBus.getDefault().post(new RefreshEvent("network_available"));
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("网络发生变化", "onReceive: ---->" + intent);
        NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
        // Broadcasts without a networkInfo extra are ignored.
        if (networkInfo == null) return;
        // Skip broadcasts arriving within 500 ms of registering
        if (System.currentTimeMillis() - lastEventTime > 500) {
            if (networkInfo.isConnected())
                notifyNetworkAvailable();
            else
                notifyNetworkLost();
        }
    }

    public void register(Context context) {
        lastEventTime = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");
            filter.addAction("android.net.ethernet.STATE_CHANGE");
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction("android.net.wifi.STATE_CHANGE");
            // Registers the singleton rather than this, so unregister has to remove that same
            // instance.
            context.registerReceiver(InstanceHolder.getInstance(), filter);
        } else {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Kept in a field so unregister can hand the same callback back to
            // ConnectivityManager.
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    notifyNetworkAvailable();
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    notifyNetworkLost();
                }
            };
            // Tracks only the system default network, so onLost and onAvailable follow changes of
            // that network.
            manager.registerDefaultNetworkCallback(networkCallback);
        }
    }

    public void unregister(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            context.unregisterReceiver(InstanceHolder.getInstance());
        else {
            // The null check and reset make a repeated unregister a no-op on N and above.
            if (networkCallback != null) {
                ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .unregisterNetworkCallback(networkCallback);
                networkCallback = null;
            }
        }
    }

    /**
     * Holds one eagerly built instance, created when this holder class is first loaded.
     */
    public static class InstanceHolder {
        public static final ConnectivityUtils instance = new ConnectivityUtils();

        public static ConnectivityUtils getInstance() {
            return instance;
        }
    }
}
