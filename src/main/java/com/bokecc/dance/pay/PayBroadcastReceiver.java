/*
 * Fans out the PAY_SUCCESS and PAY_FAILURE broadcasts sent by the payment managers to registered
 * PayCallback objects. The listener list is static, so every receiver instance shares it, and a
 * callback added through one instance fires for broadcasts received by any other.
 */
package com.bokecc.dance.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

/**
 * 支付结果 回调
 */
public class PayBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "PayBroadcastReceiver";
    /**
     * Duplicates are allowed, so a callback added twice fires twice for each broadcast.
     */
    public static ArrayList<PayCallback> listeners = new ArrayList<>();

    public void addListener(PayCallback listener) {
        listeners.add(listener);
    }

    /**
     * Removes only the first occurrence of the listener.
     */
    public void removeListener(PayCallback listener) {
        if (listeners != null && listeners.size() > 0 && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        switch (intent.getAction()) {
            case "PAY_SUCCESS":
                Log.d(TAG, "pay success");
                // An exception from any callback ends the loop, so callbacks later in the list are
                // skipped for that broadcast.
                try {
                    for (int j = 0; j < listeners.size(); j++) {
                        if (listeners != null) {
                            listeners.get(j).onSuccess();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "PAY_FAILURE":
                Log.d(TAG, "pay failure");
                try {
                    for (int j = 0; j < listeners.size(); j++) {
                        if (listeners != null) {
                            listeners.get(j).onFailure();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public interface PayCallback {
        void onSuccess();
        void onFailure();
    }

}
