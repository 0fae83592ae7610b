package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The login gate (LoginUtil.checkLogin) before a login-only action, and LoginActivity's phone and password login. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginActivityTest {

    private Application app;
    private final boolean[] gated = new boolean[1];
    private LoginUtil util;
    private Intent login;

    @Before
    public void start() throws Exception {
        app = AppHost.start();
        AccountUtils.clearAccount(); // the signed-in account is kept in a static across tests
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    /** Runs the gate while logged out: LoginUtil opens LoginActivity; answers the login page. */
    private LoginActivity openGate() {
        Activity page = Robolectric.buildActivity(com.bokecc.dance.res.LayoutInflationTest.Host.class).setup().get();
        LoginUtil.checkLogin(page, new LoginUtil.SimpleLoginCallback() {
            @Override
            public void onLogin() {
                gated[0] = true;
            }
        });
        Intent gate = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginUtil.class.getName(), gate.getComponent().getClassName());
        util = Robolectric.buildActivity(LoginUtil.class, gate).setup().get();
        login = shadowOf(util).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    private static void waitFor(Activity a) throws Exception {
        for (int i = 0; i < 40 && !a.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    @Test
    public void gateLogsInWithPasswordThenRunsTheAction() throws Exception {
        LoginActivity a = openGate();
        ((EditText) a.findViewById(R.id.edtphone)).setText("13800000005");
        ((EditText) a.findViewById(R.id.edtpsd)).setText("123456");
        a.findViewById(R.id.tvSubmit).performClick();
        waitFor(a);
        assertTrue(a.isFinishing());
        assertTrue(AccountUtils.isLoggedIn());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        shadowOf(util).receiveResult(login, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertTrue(gated[0]);
    }

    @Test
    public void emptyPasswordIsCaughtBeforeAnyRequest() throws Exception {
        LoginActivity a = openGate();
        ((EditText) a.findViewById(R.id.edtphone)).setText("13800000005");
        a.findViewById(R.id.tvSubmit).performClick();
        waitFor(a);
        assertFalse(a.isFinishing());
        assertFalse(AccountUtils.isLoggedIn());
        assertFalse(gated[0]);
    }

    @Test
    public void afterRegisteringTheLoginPageOffersTheSavedPhone() throws Exception {
        AppPrefs.setZone(app, "+86"); // as RegisterActivity saves it, without '#'
        AppPrefs.setMobileNo(app, "13800000005");
        LoginActivity a = openGate();
        assertEquals("13800000005", ((EditText) a.findViewById(R.id.edtphone)).getText().toString());
    }
}
