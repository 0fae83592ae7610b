package com.bokecc.features.download;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.permission.PermissionsActivity;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.dance.activity.MyDownloadActivity;
import com.bokecc.dance.fragment.DownloadingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.experimental.LazyApplication;

import java.net.ServerSocket;

import static com.bokecc.dance.Screens.idle;
import static com.bokecc.dance.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NewDownloadingFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** The download page asks for storage; when the user refuses, the page closes. */
    @Test
    public void refusedStorageClosesThePage() throws Exception {
        MyDownloadActivity page = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
        Intent[] asked = new Intent[1];
        assertTrue(until(() -> (asked[0] = shadowOf(page).getNextStartedActivity()) != null
                && PermissionsActivity.class.getName().equals(asked[0].getComponent().getClassName())));
        PermissionsActivity ask = Robolectric.buildActivity(PermissionsActivity.class, asked[0]).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, -1); // PERMISSION_DENIED
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        idle(1);
        assertTrue(page.isFinishing());
    }

    /** On the old download page off wifi, cancel in the notice after a music download is retried pauses the new download. */
    @Test
    public void retriedMusicCancelledOffWifiIsPaused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ab_profile", 0).edit().putBoolean("KEY_NEW_DOWNLOAD_MIGRATED", false).commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MyDownloadActivity page = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
        DownloadingFragment list = (DownloadingFragment) page.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        try (ServerSocket host = new ServerSocket(0)) { // a music host that has not answered yet
            String url = "http://127.0.0.1:" + host.getLocalPort() + "/song.mp3";
            DownloadTask gone = new DownloadTask(url, null, "song.mp3", "song", null, null, null);
            gone.setState(DownloadState.FINISHED);
            list.retryMp3Download(gone); // what a finished row does when its file is gone
            Screens.pressInDialog("取消");
            assertEquals(DownloadState.PAUSE, DownloadManager.getInstance().getTaskByUrl(url).getState());
        }
    }
}
