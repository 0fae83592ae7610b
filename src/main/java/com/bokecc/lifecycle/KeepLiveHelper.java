/*
 * Starts a background keep-alive mode with a persistent foreground notification, but only when an
 * A/B config value allows it, the device is not on API level 22 and the model is not in a filter
 * list. Setup runs later, once, when the caller's message queue goes idle. The notification's
 * click path makes sure the ad SDK is initialised, records a stat event and opens MainActivity
 * unless a live push screen is showing.
 */
package com.bokecc.lifecycle;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.basic.utils.ActivityUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.dance.R;
import com.bokecc.dance.ads.manager.AdSdkManager;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.live.LivePushActivity;
import com.fanjun.keeplive.KeepLive;
import com.fanjun.keeplive.config.ForegroundNotification;
import com.fanjun.keeplive.config.KeepLiveService;

public class KeepLiveHelper {
    /**
     * Must be called on a thread that has a Looper, since the idle handler is added to that
     * thread's queue.
     */
    public static void startKeepLive(final Application application) {
        String config = ABParamManager.getKeepLiveConfig();
        // An empty config or the value "2" turns the feature off.
        if (TextUtils.isEmpty(config) || "2".equals(config)) {
            return;
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        if (isFilteredModel()) {
            return;
        }
        // Returning false from queueIdle removes the handler, so setup runs a single time, on the
        // first idle moment after this call.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                setupKeepLive(application);
                return false;
            }
        });
    }

    private static void setupKeepLive(final Application application) {
        ForegroundNotification notification = new ForegroundNotification("糖豆为您提供服务", "点击返回应用", R.drawable.ic_launcher,
                new com.fanjun.keeplive.config.ForegroundNotificationClickListener() {
                    @Override
                    public void foregroundNotificationClick(Context context, Intent intent) {
                        // The click may come after the process was restarted in the background, so
                        // the ad SDK is initialised here if that has not happened yet.
                        if (!AdSdkManager.getSharedInstance().isInitialized()) {
                            AdSdkManager.getSharedInstance().forceInit(application);
                        }
                        StatUtils.countEvent(context, "EVENT_KEEPLIVE_NOTIFICATION_CLICK");
                        // If a LivePushActivity is in front, the click only records the event and
                        // opens nothing, so the broadcast is left where it is.
                        if (!(ActivityUtils.getCurrentActivity() instanceof LivePushActivity)) {
                            // 打开你的页面
                            Intent mainIntent = new Intent(context, MainActivity.class);
                            // NEW_TASK is needed because the click context may not be an Activity;
                            // the extra lets MainActivity tell it was opened from this
                            // notification.
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mainIntent.putExtra("from_keep_live", 1);
                            context.startActivity(mainIntent);
                        }
                    }
                });
        // ENERGY run mode is used, and both service callbacks only write a log line.
        KeepLive.startWork(application, KeepLive.RunMode.ENERGY, notification, new KeepLiveService() {
            @Override
            public void onWorking() {
                Log.i("KeepLive", "onWorking: ");
            }

            @Override
            public void onStop() {
                Log.i("KeepLive", "onStop: ");
            }
        });
    }

    /**
     * Matches by substring, so any model name that contains one of the listed codes is filtered.
     * An exception while reading the model is printed and the method falls through to false.
     */
    public static Boolean isFilteredModel() {
        try {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model) && (model.contains("PBBM00") || model.contains("PADM00") || model.contains("PADT00") || model.contains("PCAM10") || model.contains("PBBT00"))) {
                AppLogger.info("fliterModel true");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.info("fliterModel false");
        return false;
    }
}
