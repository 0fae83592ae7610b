package com.bokecc.features.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.Screens;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The in-app push the server's poll gives shows as a banner over the current page; its tap opens the push's link. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppInnerPushTest {

    private Application app;

    @Before
    public void start() throws Exception {
        app = AppHost.start();
        AppPrefs.setHasShowPrivateAlertNew(app, true);
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void theServersInAppPushShowsAsABannerThatOpensItsLink() throws Exception {
        JsonObject bean = new JsonObject();
        bean.addProperty("zbpush_id", "31");
        bean.addProperty("job_id", "31_1");
        bean.addProperty("name", "舞友小王");
        bean.addProperty("avatar", StubServer.baseUrl() + "files/img/u1004.png");
        bean.addProperty("content", "正在直播，快来看看");
        bean.addProperty("link", "ixdatia://schemelive?suid=1004");
        JsonObject push = new JsonObject();
        push.addProperty("defer_sec", 30);
        push.addProperty("display_sec", 10);
        push.add("push", bean);
        StubServer.store().insert("inner_pushes", push);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        AppInnerPushManager.getInstance().ensureCountdown(); // what the consent (and each later launch) starts
        Screens.idle(200); // the first poll comes 10 s (real time) after
        ShadowWindowManagerImpl windows = Shadow.extract(main.getWindowManager());
        assertTrue(Screens.until(() -> banner(windows) != null));
        View banner = banner(windows);
        assertTrue(Screens.texts(banner).contains("舞友小王"));

        Screens.clickRow(banner, "正在直播，快来看看");
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && !Intent.ACTION_VIEW.equals(next.getAction()));
        assertNotNull(next);
        assertEquals(Uri.parse("ixdatia://schemelive?suid=1004"), next.getData());
        assertTrue(Screens.until(() -> banner(windows) == null));
    }

    /** The window that shows the push's text, if one does. */
    private static View banner(ShadowWindowManagerImpl windows) {
        for (View v : windows.getViews()) {
            if (Screens.texts(v).contains("正在直播，快来看看")) {
                return v;
            }
        }
        return null;
    }
}
