package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.bokecc.dance.AppHost;
import com.bokecc.record.activity.VideoRecordXWActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** Recording for an activity from its link: the activity's template (with its song) opens the dance-to-music recorder. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ActiveDanceRecordActivityTest {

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
    public void linkOpensTheDanceRecorderForTheActivity() throws Exception {
        ShadowChoreographer.setPaused(true);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://activedancerecord?pid=9503&active_id=9503"));
        link.setPackage(app.getPackageName());
        link.setComponent(app.getPackageManager().resolveActivity(link, 0).activityInfo.getComponentName());
        ActiveDanceRecordActivity page = Robolectric.buildActivity(ActiveDanceRecordActivity.class, link).setup().get();
        Intent record = null;
        for (int i = 0; i < 50 && record == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            record = shadowOf(page).getNextStartedActivity();
        }
        assertNotNull("recorder opened", record);
        assertEquals(VideoRecordXWActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("9503", record.getStringExtra("activeid"));
        assertEquals("跟着音乐跳起来", record.getStringExtra("activeName"));
        assertTrue(page.isFinishing());
    }
}
