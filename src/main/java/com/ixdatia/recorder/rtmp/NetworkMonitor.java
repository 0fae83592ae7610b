/*
 * Tracks the active network's type in static state. refreshNetworkState asks ConnectivityManager
 * for the active network, stores its type only when it is connected (otherwise -1), and records
 * whether the telephony link counts as fast. A receiver for connectivity-change broadcasts
 * triggers that refresh, and a local "net_work_changed" broadcast goes out whenever the stored
 * type changes. hasNetwork, isMobile and isWifi only read the stored type. appContext has to be
 * non-null before refreshNetworkState runs, because every system-service lookup and the broadcast
 * go through it.
 */
package com.ixdatia.recorder.rtmp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixdatia.recorder.utils.LogUtils;

public class NetworkMonitor {
    private static String TAG = "NetworkMonitor";
    private static Context appContext;
    private static int networkType = -1;
    private static boolean fastMobile = false;
    private static BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Only the connectivity-change action triggers a refresh; any other action reaching
            // this receiver is ignored.
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                NetworkMonitor.refreshNetworkState();
            }
        }
    };

    public static boolean hasNetwork() {
        return networkType != -1;
    }

    public static boolean isMobile() {
        return networkType == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifi() {
        return networkType == ConnectivityManager.TYPE_WIFI;
    }

    public static void refreshNetworkState() {
        int oldNetworkType = networkType;
        // Reset first, so any path that finds no connected network leaves -1, which hasNetwork
        // reports as offline.
        networkType = -1;
        ConnectivityManager manager = (ConnectivityManager)appContext.getSystemService("connectivity");
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                int type = info.getType();
                boolean connected = info.isConnected();
                Log.e(TAG, "network [type] " + type + " [connected] " + connected);
                if (connected) {
                    networkType = type;
                    // fastMobile is refreshed on every connected result, Wi-Fi included, because
                    // it reads the telephony type whatever the active network is.
                    fastMobile = isFastMobileNetwork(appContext);
                }
            }
        }

        // Only a change of type is broadcast; reconnecting with the same type, or a change in
        // fastMobile alone, sends nothing.
        if (networkType != oldNetworkType) {
            Intent notifyIntent = new Intent("net_work_changed");
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(notifyIntent);
        }
    }

    /**
     * HSDPA, HSUPA, EVDO_B, LTE, EHRPD and HSPAP count as fast; every other listed type, HSPA
     * included, and any unlisted type count as slow.
     */
    private static boolean isFastMobileNetwork(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
        LogUtils.d("isFastMobileNetwork", "TelephonyManager type:" + telephonyManager.getNetworkType());
        switch(telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return false;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return false;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            default:
                return false;
        }
    }
}
