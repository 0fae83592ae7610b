package com.bokecc.dance.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.res.LayoutInflationTest;
import com.ixdatia.datasdk.model.ReleaseInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The update check: off wifi a new release is only announced to the page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppUpdateCheckerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void offWifiANewReleaseIsAnnounced() {
        LayoutInflationTest.Host host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        ReleaseInfo info = new ReleaseInfo();
        info.version = "9.9.9";
        info.md5 = "0";
        new AppUpdateChecker(host).checkUpdate(info);

        Intent announced = null;
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            if ("com.bokecc.dance.updateapp".equals(b.getAction())) {
                announced = b;
            }
        }
        assertNotNull("update announced", announced);
        assertEquals("9.9.9", ((ReleaseInfo) announced.getSerializableExtra("info")).version);
    }
}
