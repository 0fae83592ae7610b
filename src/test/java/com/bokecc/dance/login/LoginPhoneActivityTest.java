package com.bokecc.dance.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplication;

/** Logging in by phone on LoginPhoneActivity, as IntentUtils.showPhoneLogin starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginPhoneActivityTest {

    private Application app;

    @Before
    public void start() throws Exception {
        app = AppHost.start();
        AccountUtils.clearAccount();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    private LoginPhoneActivity submit(String phone, String pwd) throws Exception {
        IntentUtils.showPhoneLogin(app, true);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginPhoneActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<LoginPhoneActivity> c = Robolectric.buildActivity(LoginPhoneActivity.class, started).setup();
        LoginPhoneActivity a = c.get();
        ((EditText) a.findViewById(R.id.edtphone)).setText(phone);
        ((EditText) a.findViewById(R.id.edtpsd)).setText(pwd);
        a.findViewById(R.id.tvSubmit).performClick();
        for (int i = 0; i < 50 && !a.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return a;
    }

    @Test
    public void logsInWithPhoneAndPassword() throws Exception {
        LoginPhoneActivity a = submit("13800000005", "123456");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(AccountUtils.isLoggedIn());
        assertEquals("13800000005", AccountUtils.getMobile());
    }

    @Test
    public void loginReceiverTakesOnlyTheAppsOwnBroadcasts() throws Exception {
        IntentUtils.showPhoneLogin(app, true);
        LoginPhoneActivity a = Robolectric.buildActivity(LoginPhoneActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        int found = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction("com.bokecc.dance.action.ACTION_LOGIN_WX_SUCCEED")
                    && w.intentFilter.hasAction("com.bokecc.dance.killself")) {
                found++;
                assertTrue((w.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
            }
        }
        assertEquals(1, found);
        a.sendBroadcast(new Intent("com.bokecc.dance.killself"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginPhoneActivity a = submit("13800000005", "654321");
        assertFalse(a.isFinishing());
        assertFalse(AccountUtils.isLoggedIn());
    }
}
