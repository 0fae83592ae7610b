/*
 * Decides what to do with a release: announce a package that is already downloaded, announce
 * without downloading, or start a background download. The expected file is the download directory
 * plus the version plus ".apk". An existing file whose MD5 matches the release hash is broadcast
 * with hasDownload set. Otherwise a non-Wi-Fi network gets a broadcast without that flag, and
 * Wi-Fi starts UpdateAppService only while DeviceInfo.imeiChecked is false.
 */
package com.bokecc.dance.task;

import android.content.Intent;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.Md5Utils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.services.UpdateAppService;
import com.ixdatia.datasdk.model.ReleaseInfo;

/**
 * 版本更新检测器
 */
public class AppUpdateChecker {
    private static final String TAG = "c";
    private BaseActivity activity;

    public AppUpdateChecker(BaseActivity activity) {
        this.activity = activity;
    }

    public void checkUpdate(ReleaseInfo info) {
        // 先检查本地是否存在更新包
        final String filepath = FileUtils2.getDownApkDir() + info.version + ".apk";
        String hash = Md5Utils.getInstance().md5OfFile(filepath);
        AppLogger.debug(TAG, " hash : " + hash + "  api hash : " + info.md5);
        // Both must hold: the file exists and its hash string equals info.md5 exactly, letter case
        // included.
        if (FileUtils2.isFileExistsSafely(filepath) && hash.equals(info.md5)) {
            Intent broadcast = new Intent("com.bokecc.dance.updateapp");
            broadcast.putExtra("apppath", filepath);
            broadcast.putExtra("info", info);
            broadcast.putExtra("hasDownload", true);
            activity.sendBroadcast(broadcast);
        }else{
            if (!NetWorkHelper.isWifi(activity)) {
                // 不下载，仅广播通知前台
                Intent broadcast = new Intent("com.bokecc.dance.updateapp");
                broadcast.putExtra("apppath", filepath);
                broadcast.putExtra("info", info);
                activity.sendBroadcast(broadcast);
            } else if (!DeviceInfo.imeiChecked) {
                Intent intent = new Intent(activity, UpdateAppService.class);
                intent.putExtra("downurl", info.url);
                intent.putExtra("downpath", filepath);
                intent.putExtra("info", info);
                activity.startService(intent);// 启动后台下载apk服务
            }
        }
    }
}
