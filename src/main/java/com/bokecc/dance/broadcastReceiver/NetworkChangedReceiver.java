/*
 * Reads WiFi and mobile connectivity whenever the broadcast arrives and reports the result to two
 * optional listeners as plain integers. The state listener gets 3 when WiFi is connected, 2 for
 * mobile only and 1 for neither. The type listener gets 2 when WiFi is connected and 1 otherwise.
 * Both listeners are set after construction and checked for null before each call.
 */
package com.bokecc.dance.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bokecc.basic.utils.AppLogger;

public class NetworkChangedReceiver extends BroadcastReceiver {

    private final String TAG = NetworkChangedReceiver.class.getSimpleName();
    private NetworkStateListener stateListener;
    private NetworkTypeListener typeListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.info(TAG, "网络状态发生变化");
        // The service is looked up from the receiving context on every broadcast, so no
        // connectivity result is kept between calls.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // If the device reports no WiFi info, the method returns without notifying either
        // listener. Missing mobile info is treated as mobile disconnected.
        if (wifiNetworkInfo == null)
            return;
        NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Folding a null mobile info into false lets the four branches below cover every
        // combination without separate null checks.
        boolean mobileConnected = mobileNetworkInfo != null && mobileNetworkInfo.isConnected();
        // With WiFi connected, mobile state changes only the log line; both WiFi branches send
        // state 3 and type 2.
        if (wifiNetworkInfo.isConnected() && mobileConnected) {
            AppLogger.info(TAG, "WIFI已连接,移动数据已连接");
            if (stateListener != null)
                stateListener.onState(3);
            if (typeListener != null)
                typeListener.onType(2);
        } else if (wifiNetworkInfo.isConnected() && !mobileConnected) {
            AppLogger.info(TAG, "WIFI已连接,移动数据已断开");
            if (stateListener != null)
                stateListener.onState(3);
            if (typeListener != null)
                typeListener.onType(2);
        } else if (!wifiNetworkInfo.isConnected() && mobileConnected) {
            AppLogger.info(TAG, "WIFI已断开,移动数据已连接");
            if (stateListener != null)
                stateListener.onState(2);
            if (typeListener != null)
                typeListener.onType(1);
        } else {
            // Reached when WiFi is disconnected and mobile is either disconnected or has no info,
            // giving state 1 and type 1.
            AppLogger.info(TAG, "WIFI已断开,移动数据已断开");
            if (stateListener != null)
                stateListener.onState(1);
            if (typeListener != null)
                typeListener.onType(1);
        }
    }

    public void setStateListener(NetworkStateListener listener) {
        this.stateListener = listener;
    }

    public void setTypeListener(NetworkTypeListener listener) {
        this.typeListener = listener;
    }

    public interface NetworkStateListener {
        void onState(int state);
    }

    public interface NetworkTypeListener {
        void onType(int type);
    }
}
