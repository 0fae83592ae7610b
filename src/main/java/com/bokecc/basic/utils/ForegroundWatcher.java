/*
 * Reports when the app as a whole moves to the foreground or background by counting started
 * activities. register installs lifecycle callbacks on the Application. The callbacks' counter
 * rises on each activity start and falls on each stop. It fires onForeground when the count goes
 * from 0 to 1 and onBackground when it returns to 0. Starts and stops of one named one-pixel
 * activity are skipped, so that activity never counts as the app being visible.
 */
package com.bokecc.basic.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

public class ForegroundWatcher {

    private ForegroundCallback listener;

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        private int count = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (isKeepLiveActivity(activity)) {
                return;
            }
            count++;
            // Switching activities keeps count above zero because the new activity starts before
            // the old one stops, so no background event fires in between.
            if (count == 1) {
                if (listener != null)
                    listener.onForeground();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (isKeepLiveActivity(activity)) {
                return;
            }
            count--;
            if (count == 0) {
                if (listener != null)
                    listener.onBackground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };


    /**
     * The listener may be null; counting still runs, but nobody is notified.
     */
    public void register(Application application, ForegroundCallback listener) {
        this.listener = listener;
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private boolean isKeepLiveActivity(Activity activity) {
        String className = activity.getLocalClassName();
        if (!TextUtils.isEmpty(className) && "com.fanjun.keeplive.activity.OnePixelActivity".equals(className)) {
            return true;
        }
        return false;
    }

    public interface ForegroundCallback {
        void onForeground();

        void onBackground();
    }
}
