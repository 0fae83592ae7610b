package com.bokecc.basic.download.ad;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bokecc.basic.utils.Md5Utils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdDownloadServiceTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /**
     * An ad's APK is fetched from the server; when the ad is pressed again the service finds the finished file,
     * shows the "download done" notification and asks the installer.
     */
    @Test
    public void downloadedApkNotifiesAndOpensInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        DownloadApkData data = new DownloadApkData(StubServer.baseUrl() + "files/apk/game.apk", "com.example.game", "小游戏");
        AdDownloadService service = startService(app, data);
        String key = Md5Utils.md5(data.getUrl());
        for (int i = 0; i < 100 && !complete(key); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        AdDownloadManager.getInstance().startDownloadService(data); // the ad is pressed again
        service.onStartCommand(nextStarted(app), 0, 2);

        Intent install = null;
        for (int i = 0; i < 20 && install == null; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) {
                    install = next;
                }
            }
        }
        assertNotNull("no install intent", install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("下载完成: 小游戏", shadowOf(n).getContentTitle().toString());
    }

    private static boolean complete(String key) {
        com.ixdatia.android.downloader.DownloadTask t = AppComponents.getDownloader().findTask(key);
        return t != null && AppComponents.getDownloader().isFileComplete(t);
    }

    private static AdDownloadService startService(Application app, DownloadApkData data) {
        AdDownloadManager.getInstance().startDownloadService(data);
        return Robolectric.buildService(AdDownloadService.class, nextStarted(app)).create().startCommand(0, 1).get();
    }

    /** The AdDownloadService intent, past the app's own services started at launch. */
    private static Intent nextStarted(Application app) {
        Intent service = shadowOf(app).getNextStartedService();
        while (!AdDownloadService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        return service;
    }
}
