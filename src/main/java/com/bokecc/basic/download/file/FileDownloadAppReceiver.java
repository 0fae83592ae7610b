package com.bokecc.basic.download.file;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bokecc.basic.utils.IntentUtils;

/**
 * Tap on a download notification: closes it and installs the downloaded apk ("path").
 */
public class FileDownloadAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int notifyId = intent.getIntExtra("notifyId", -1);
        String path = intent.getStringExtra("path");
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && notifyId != -1) {
            nm.cancel(notifyId);
        }
        if (path != null && path.endsWith(".apk")) {
            IntentUtils.checkAndInstallApk(path);
        }
    }
}
