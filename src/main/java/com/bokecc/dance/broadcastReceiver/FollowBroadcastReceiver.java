/*
 * Dispatches three follow-related broadcasts to an optional FollowListener set through
 * setListener, passing the suid extra for follow and unfollow. Each received broadcast is aborted
 * first, and every exception inside onReceive is caught and printed rather than propagated.
 */
package com.bokecc.dance.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FollowBroadcastReceiver extends BroadcastReceiver {

    private FollowListener listener;

    public void setListener(FollowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // This runs before the action is checked, so in an ordered broadcast lower-priority
            // receivers never see any of these actions, even when no listener is set.
            abortBroadcast();
            // A null action makes equals throw; the outer catch absorbs it and no callback runs.
            if (intent.getAction().equals("com.bokecc.dance.login.follow")) {
                if (listener != null) {
                    listener.onLoginFollow();
                }
            } else if (intent.getAction().equals("com.bokecc.dance.profile.follow")) {
                String suid = "";
                try {
                    suid = intent.getStringExtra("suid");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onFollow(suid);
                }
            } else if (intent.getAction().equals("com.bokecc.dance.profile.unfollow")) {
                String suid = "";
                try {
                    suid = intent.getStringExtra("suid");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onUnfollow(suid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface FollowListener {

        void onLoginFollow();

        void onFollow(String suid);

        void onUnfollow(String suid);
    }
}
