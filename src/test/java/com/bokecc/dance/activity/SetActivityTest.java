package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.res.LayoutInflationTest;
import com.ixdatia.datasdk.app.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Settings opened from the Mine tab: its pages, clearing the cache, and logging out; the update check. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SetActivityTest {

    private Application app;

    @Before
    public void start() throws Exception {
        app = AppHost.start();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    private String started(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void pagesClearCacheAndLogOut() throws Exception {
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000005", "123456", "86", "", "", "").blockingGet().getDatas());
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.openSetActivity(host, "", "");
        Intent intent = shadowOf(host).getNextStartedActivity();
        File cached = new File(app.getCacheDir(), "page.tmp");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        SetActivity a = Robolectric.buildActivity(SetActivity.class, intent).setup().get();

        assertEquals(SetTextSizeActivity.class.getName(), started(a, R.id.layout_set_text));
        assertEquals(BlackActivity.class.getName(), started(a, R.id.rl_black_list));
        assertTrue(started(a, R.id.layout_aboutApp).contains("WebView"));

        a.findViewById(R.id.layout_clear).performClick();
        assertFalse(cached.exists());
        assertEquals("0k", ((TextView) a.findViewById(R.id.tv_cache)).getText().toString());

        a.findViewById(R.id.tv_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.butnConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AccountUtils.isLoggedIn());
        assertTrue(a.isFinishing());
        boolean sent = false;
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            sent |= "com.bokecc.dance.logoutorlogout".equals(b.getAction());
        }
        assertTrue(sent);
    }

    /** The live page's upgrade prompt opens settings checking for an update; the download installs through the FileProvider. */
    @Test
    public void updateDownloadsAndInstallsThroughTheFileProvider() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        SetActivity.showSetActivity(host, null, null, true);
        Robolectric.buildActivity(SetActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        android.app.Dialog dialog = null;
        for (int i = 0; i < 40 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
            if (ShadowDialog.getLatestDialog() instanceof com.bokecc.basic.dialog.AppInstallDialog) {
                dialog = ShadowDialog.getLatestDialog();
            }
        }
        dialog.findViewById(R.id.tv_app_install).performClick();
        Intent install = null;
        for (int i = 0; i < 60 && install == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) {
                    install = next;
                }
            }
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.ixdatia.fitness.fileprovider", install.getData().getAuthority());
        assertTrue(new File(com.bokecc.dance.app.DeviceInfo.storageDir, install.getData().getLastPathSegment()).length() > 0);
    }
}
