package com.bokecc.dance.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.SetActivity;
import com.ixdatia.datasdk.app.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The Mine tab: a login entry while logged out; after login, my profile from the server and the settings entry. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MineFragmentNewTest {

    private Application app;

    @Before
    public void start() throws Exception {
        app = AppHost.start();
        AccountUtils.clearAccount();
        AppPrefs.setHasShowPrivateAlertNew(app, true);
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    private static void idle(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    @Test
    public void loginEntryThenMyProfileAndSettings() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://main?tab=mine"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        idle(5);
        View noLogin = main.findViewById(R.id.tv_no_login);
        assertEquals(View.VISIBLE, noLogin.getVisibility());
        shadowOf(app).clearNextStartedActivities();
        noLogin.performClick();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertTrue(login.getComponent().getClassName().contains("Login"));

        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000005", "123456", "86", "", "", "").blockingGet().getDatas());
        app.sendBroadcast(new Intent("com.bokecc.dance.logoutorlogin")); // what a finished login sends
        TextView follower = main.findViewById(R.id.tv_num_follower);
        for (int i = 0; i < 40 && follower.getText().length() == 0; i++) {
            idle(1);
        }
        assertEquals(View.GONE, noLogin.getVisibility());
        assertEquals("主播月月", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
        assertTrue(follower.getText().length() > 0);

        main.findViewById(R.id.layout_my_set).performClick();
        Intent set = shadowOf(app).getNextStartedActivity();
        assertEquals(SetActivity.class.getName(), set.getComponent().getClassName());
    }
}
