/*
 * Turns the system CLOSE_SYSTEM_DIALOGS broadcast into home-key and recent-apps callbacks.
 * setOnHomePressListener stores the listener and creates the receiver, so it must come before
 * startWatch, which registers that receiver on the stored context; with no listener set,
 * startWatch and stopWatch do nothing. The receiver reads the broadcast's reason extra and calls
 * the outer listener only for the values homekey and recentapps.
 */
package com.bokecc.basic.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HomeWatcher {
    private Context context;
    private IntentFilter filter;
    private OnHomePressListener listener;
    private HomeKeyReceiver receiver;

    public interface OnHomePressListener {
        void onHomePressed();

        void onRecentAppsPressed();
    }

    public HomeWatcher(Context context) {
        this.context = context;
        this.filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
    }

    public void setOnHomePressListener(OnHomePressListener listener) {
        this.listener = listener;
        // Every call builds a new receiver, so calling this again between startWatch and stopWatch
        // leaves stopWatch unable to reach the one that was registered.
        this.receiver = new HomeKeyReceiver();
    }

    public void startWatch() {
        if (this.receiver != null) {
            this.context.registerReceiver(this.receiver, this.filter);
        }
    }

    public void stopWatch() {
        if (this.receiver != null) {
            // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered, so call this only after startWatch, once per registration.
            this.context.unregisterReceiver(this.receiver);
        }
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        final String globalActionsKey;
        final String homeKey;
        final String reasonKey;
        final String recentAppsKey;

        HomeKeyReceiver() {
            this.reasonKey = "reason";
            this.globalActionsKey = "globalactions";
            this.recentAppsKey = "recentapps";
            this.homeKey = "homekey";
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    // Reasons other than homekey and recentapps are logged but reach no callback.
                    Log.e("HomeWatcher", "action:" + action + ",reason:" + reason);
                    if (HomeWatcher.this.listener != null) {
                        if (reason.equals("homekey")) {
                            HomeWatcher.this.listener.onHomePressed();
                        } else if (reason.equals("recentapps")) {
                            HomeWatcher.this.listener.onRecentAppsPressed();
                        }
                    }
                }
            }
        }
    }
}
