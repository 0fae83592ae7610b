/*
 * Routes five custom app broadcasts to a single Listener. addActions fills an IntentFilter with
 * the chosen action group, and onReceive matches the incoming action string and calls the matching
 * callback. The same action strings appear in both methods, so adding an action means editing
 * both. The listener is fixed at construction and may be null, in which case every broadcast is
 * ignored.
 */
package com.bokecc.dance.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

public class CommonBroadcastReceiver extends BroadcastReceiver {

    private Listener listener;

    public CommonBroadcastReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // TextUtils.equals tolerates a null action, so an intent without one falls through every
        // branch and nothing is called.
        String action = intent.getAction();
        if (TextUtils.equals("com.bokecc.dance.profile.follow", action)) {
            // The empty default survives only if reading the extra throws; when the extra is
            // simply absent, getStringExtra returns null, so the listener can receive null.
            String suid = "";
            try {
                suid = intent.getStringExtra("suid");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != listener)
                listener.onFollowUI(suid);

        } else if (TextUtils.equals("com.bokecc.dance.profile.unfollow", action)) {
            String suid = "";
            try {
                suid = intent.getStringExtra("suid");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != listener)
                listener.onUnFollowUI(suid);

        } else if (TextUtils.equals("com.bokecc.dance.logoutorlogin", action)) {
            // Login, logout and register actions read no extras; only the follow pair passes a
            // suid.
            if (null != listener)
                listener.onUserLogin();

        } else if (TextUtils.equals("com.bokecc.dance.logoutorlogout", action)) {
            if (null != listener)
                listener.onUserLogout();

        } else if (TextUtils.equals("com.bokecc.dance.userregister", action)) {
            if (null != listener)
                listener.onUserRegister();
        }
    }

    // type 1: follow actions, 2: login/logout actions, 3: register action, otherwise all of them
    public void addActions(IntentFilter intentFilter, int type) {
        // For example, type 2 adds only the two login/logout actions, while 0 or any value outside
        // 1 to 3 adds all five.
        if (type == 1) {
            intentFilter.addAction("com.bokecc.dance.profile.follow");
            intentFilter.addAction("com.bokecc.dance.profile.unfollow");
        } else if (type == 2) {
            intentFilter.addAction("com.bokecc.dance.logoutorlogin");
            intentFilter.addAction("com.bokecc.dance.logoutorlogout");
        } else if (type == 3) {
            intentFilter.addAction("com.bokecc.dance.userregister");
        } else {
            intentFilter.addAction("com.bokecc.dance.profile.follow");
            intentFilter.addAction("com.bokecc.dance.profile.unfollow");

            intentFilter.addAction("com.bokecc.dance.logoutorlogin");
            intentFilter.addAction("com.bokecc.dance.logoutorlogout");

            intentFilter.addAction("com.bokecc.dance.userregister");
        }
    }

    public interface Listener {

        void onFollowUI(String suid);

        void onUnFollowUI(String suid);

        void onUserLogin();

        void onUserLogout();

        void onUserRegister();
    }
}
