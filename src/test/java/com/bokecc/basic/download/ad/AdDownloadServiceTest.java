package com.bokecc.basic.download.ad;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bokecc.dance.AppHost;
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

    /** An ad's APK is fetched from the server with a progress notification that ends in "download done", then the installer is asked. */
    @Test
    public void apkDownloadNotifiesAndOpensInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        DownloadApkData data = new DownloadApkData(StubServer.baseUrl() + "files/apk/game.apk", "com.example.game", "小游戏");
        AdDownloadManager.getInstance().startDownloadService(data);
        Intent service = shadowOf(app).getNextStartedService();
        while (!AdDownloadService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService(); // the app's own services started before
        }
        assertEquals(AdDownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AdDownloadService.class, service).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent install = null;
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < 100 && install == null; i++) {
            ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                seen.append(next).append('\n');
            }
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                install = next;
            }
        }
        com.ixdatia.android.downloader.DownloadTask task = com.bokecc.dance.app.AppComponents.getDownloader()
                .findTask(com.bokecc.basic.utils.Md5Utils.md5(data.getUrl()));
        StringBuilder notes = new StringBuilder();
        for (Notification x : shadowOf(nm).getAllNotifications()) {
            notes.append(shadowOf(x).getContentTitle()).append(' ');
        }
        assertNotNull("no install intent; started " + seen + " task " + (task == null ? null : task.getStatus() + " " + task.getLocalPath())
                + " notes " + notes, install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        Notification n = shadowOf(nm).getNotification(data.getNotifyId());
        assertEquals("下载完成: 小游戏", shadowOf(n).getContentTitle().toString());
    }
}
