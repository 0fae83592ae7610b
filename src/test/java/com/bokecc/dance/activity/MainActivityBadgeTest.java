package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.app.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Unread messages from the server put a number on the Mine tab and store the launcher badge count; the quit survey. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityBadgeTest {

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
    public void unreadMessagesBadgeTheMineTab() throws Exception {
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000005", "123456", "86", "", "", "").blockingGet().getDatas());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        TextView badge = main.findViewById(R.id.tv_me_new);
        for (int i = 0; i < 60 && badge.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString()); // a comment and a new fan
        assertEquals(2, AppPrefs.getMessageNum(app));
    }

    @Test
    public void firstBackPressOffersTheQuitSurvey() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        for (int i = 0; i < 30; i++) { // the survey comes from the server at start
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        main.onBackPressed();
        for (int i = 0; i < 30 && !(org.robolectric.shadows.ShadowDialog.getLatestDialog()
                instanceof com.bokecc.basic.dialog.quitsurvey.QuitSurveyDialog); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.bokecc.basic.dialog.quitsurvey.QuitSurveyDialog);
        assertFalse(main.isFinishing()); // the survey stands in for the first press's exit prompt
    }
}
