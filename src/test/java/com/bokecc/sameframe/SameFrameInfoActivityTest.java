package com.bokecc.sameframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.sameframe.activity.SameFrameInfoActivity;
import com.bokecc.sameframe.activity.SameFrameRecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

/** Same frame: the page from its link shows the source video's author; shooting fetches the source video and opens the recorder. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SameFrameInfoActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void linkShowsTheSourceAndShootingDownloadsItIntoTheRecorder() throws Exception {
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://sameframeinfo?vid=2008"));
        link.setPackage(app.getPackageName());
        link.setComponent(app.getPackageManager().resolveActivity(link, 0).activityInfo.getComponentName());
        SameFrameInfoActivity page = Robolectric.buildActivity(SameFrameInfoActivity.class, link).setup().get();
        TextView author = page.findViewById(R.id.tv_name);
        for (int i = 0; i < 50 && (author == null || author.getText().length() == 0); i++) {
            idle();
            author = page.findViewById(R.id.tv_name);
        }
        assertEquals("@舞蹈老师小美", author.getText().toString());

        page.findViewById(R.id.iv_paishe).performClick();
        Intent record = null;
        for (int i = 0; i < 80 && record == null; i++) {
            idle();
            Intent next = shadowOf(page).getNextStartedActivity();
            if (next != null && SameFrameRecordActivity.class.getName().equals(next.getComponent().getClassName())) {
                record = next;
            }
        }
        assertNotNull("recorder opened", record);
        assertTrue(new File(record.getStringExtra("videopath")).length() > 0);
        assertEquals("2008", record.getStringExtra("videoUserProfileId"));
    }

    @Test
    public void aLinkArrivingAsNewIntentLeavesTheOpenPageShown() throws Exception {
        Intent first = new Intent(app, SameFrameInfoActivity.class);
        first.putExtra("vid", "2008");
        ActivityController<SameFrameInfoActivity> controller = Robolectric.buildActivity(SameFrameInfoActivity.class, first).setup();
        idle();

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://sameframeinfo?vid=2008")));

        assertFalse(controller.get().isFinishing());
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentById(R.id.contentview));
    }
}
