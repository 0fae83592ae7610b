/*
 * Handles start intents that carry a download action, an id and an internal status. It forwards
 * each one to the ad SDK's global app download controller and cancels the system notification
 * posted under the same id. onStartCommand passes every intent to handleDownloadAction and then
 * returns the superclass result. Binding is not supported and throws.
 */
package com.bokecc.dance.ads.toutiao.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTGlobalAppDownloadController;

public class AppDownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleDownloadAction(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleDownloadAction(Intent intent) {
        if (intent == null) return;
        // A missing action extra defaults to 0, which only cancels the notification. A missing id
        // or status defaults to -1.
        int action = intent.getIntExtra("action", 0);
        long id = intent.getLongExtra("id", -1);
        int internalStatus = intent.getIntExtra("internalStatusKey", -1);
        TTGlobalAppDownloadController controller =
                TTAdSdk.getAdManager().getGlobalAppDownloadController(getApplicationContext());

        // Actions 1 and 2 pass the status straight to the controller, 3 cancels the notification
        // first, 4 removes the task and then cancels, and any other value does nothing.
        switch (action) {
            case 1:
            case 2:
                controller.changeDownloadStatus(internalStatus, id);
                break;
            case 3:
                cancelNotification(id);
                controller.changeDownloadStatus(internalStatus, id);
                break;
            case 4://移除下载任务
                controller.removeDownloadTask(id);
                cancelNotification(id);
                break;
            case 0:
                cancelNotification(id);
                break;
            default:
                break;
        }
    }

    private void cancelNotification(long id) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;
        // The long id is narrowed to int, so ids beyond int range wrap; for example, id 4294967297
        // cancels notification 1.
        notificationManager.cancel((int) id);//id为int类型
    }
}
