// Stand-in for the Baidu mobads "mobpack" loader, which no registry serves: the remote ad code is never
// there to load (and its string table is never decoded), so every load fails and no ad is shown.
package com.mobpack.internal;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

/**
 * Loads the remote ad code into {@link #classLoader}. There is no remote code to fetch, so the class
 * loader stays null and every loader's callback hears onFailed.
 */
public class RemoteLoader {
    /** The class loader of the remote ad code; null while nothing is loaded. */
    public static volatile ClassLoader classLoader;
    private static String appId;

    public RemoteLoader(Context context, final LoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (classLoader != null) callback.onLoaded(); else callback.onLoadFailed();
            }
        });
    }

    public static void setAppId(String id) { appId = id; }

    /** Exposure only counts while the screen is on. */
    public static boolean shouldReportExposure(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && (Build.VERSION.SDK_INT >= 20 ? pm.isInteractive() : pm.isScreenOn());
    }

    /** Tells the loaded code that the lock-screen setting changed (nothing loaded: nothing to tell). */
    public static void applyLpShowWhenLocked() {}

    /** Tells the loaded code that the action-bar theme changed (nothing loaded: nothing to tell). */
    public static void applyActionBarColorTheme() {}

    /** Reports a loader event to the ad service (there is none to report to). */
    public void reportEvent(Context context, String event, String appId) {}

    /** Reports a loader error to the ad service (there is none to report to). */
    public void reportError(Context context, String where, Exception error) {}
}
