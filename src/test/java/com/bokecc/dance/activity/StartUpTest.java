package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/** Cold start: the consent dialog on the splash page, then the main page with the home feed from the server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartUpTest {

    private Application app;

    @Before
    public void start() throws Exception {
        app = AppHost.start();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void consentThenHomeFeedFromTheServer() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull(consent);
        assertTrue(consent.isShowing());

        consent.findViewById(R.id.tv_private_know).performClick();
        assertTrue(AppPrefs.isHasShowPrivateAlertNew(app));
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) { // the splash waits for its ad slot first
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView feed = null;
        for (int i = 0; i < 100 && (feed == null || feed.getAdapter() == null || feed.getAdapter().getItemCount() < 5); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            feed = main.findViewById(R.id.recycler_view);
        }
        assertNotNull(feed);
        assertTrue(feed.getAdapter().getItemCount() >= 5);
    }

    @Test
    public void linkWithTabOpensThatTab() {
        AppPrefs.setHasShowPrivateAlertNew(app, true);
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("ixdatia://main?tab=mine"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.radio_me)).isChecked());
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void copiedFansCodeOpensItsActivityOnceAndLeavesTheClipboard() throws Exception {
        AppPrefs.setHasShowPrivateAlertNew(app, true);
        com.bokecc.basic.utils.ClipboardUtil.setText("舞友助力码 $AB12CD34$ 打开App");
        Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("ixdatia://main"))).setup();
        assertTrue(com.bokecc.dance.Screens.until(() -> "".equals(com.bokecc.basic.utils.ClipboardUtil.getText())));
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.bokecc.basic.dialog.DialogFansActivities);
    }
}
