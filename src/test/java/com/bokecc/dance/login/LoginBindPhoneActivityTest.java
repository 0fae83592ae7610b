package com.bokecc.dance.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.res.LayoutInflationTest;
import com.bokecc.stubserver.StubServer;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Third-party sign-in on the phone login page: with neither WeChat nor QQ installed nobody is signed in. After a
 * WeChat sign-in (the WeChat answer is the test's own), binding a phone that already has an account offers both
 * accounts; picking the phone's account logs into it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginBindPhoneActivityTest {

    private Application app;

    @Before
    public void start() throws Exception {
        app = AppHost.start();
        AccountUtils.clearAccount();
        AppPrefs.setSmsLoop(app, "2"); // the start config's SMS channel (main/start "sms"): the API's own
        AppPrefs.setHasShowPrivateAlertNew(app, true); // consent given on the splash page, which then
        GlobalApplication.initBeta();                  // starts the crash/upgrade SDK the login page uses
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void weChatAndQqEntriesSignNobodyIn() throws Exception {
        IntentUtils.showPhoneLogin(app, true);
        LoginPhoneActivity page = Robolectric.buildActivity(LoginPhoneActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.tv_weixin).performClick();
        page.findViewById(R.id.tv_qq).performClick();
        Screens.until(() -> false);
        assertFalse(AccountUtils.isLoggedIn());
        assertFalse(page.isFinishing());
    }

    @Test
    public void bindingAPhoneWithAnAccountOffersBothAndLogsIntoThePicked() throws Exception {
        // an earlier WeChat sign-in made the WeChat account
        ApiClient.getInstance().getBasicService().otherLogin("1", "wx-open-77", "", "", "", "", "", "微信舞友", "")
                .blockingGet();
        Account weChat = new Account(); // what WeChatLoginHelper hands on after WeChat answers
        weChat.type = "1";
        weChat.openid = "wx-open-77";
        weChat.name = "微信舞友";
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.openBindPhoneLogin(host, true, weChat);
        LoginBindPhoneActivity bind = Robolectric.buildActivity(LoginBindPhoneActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        ((EditText) bind.findViewById(R.id.edtphone)).setText("13800000002");
        bind.findViewById(R.id.tvget_code).performClick();
        assertTrue(Screens.until(() -> StubServer.lastSmsCode("13800000002") != null));
        ((EditText) bind.findViewById(R.id.edtAutoCode)).setText(StubServer.lastSmsCode("13800000002"));
        bind.findViewById(R.id.tvSubmit).performClick();
        assertTrue("screen: " + Screens.texts(bind.getWindow().getDecorView()) + " finishing=" + bind.isFinishing(),
                Screens.until(() -> bind.findViewById(R.id.iv_avatar2) != null));
        assertEquals("广场舞阿姨", ((TextView) bind.findViewById(R.id.tv_name2)).getText().toString());

        bind.findViewById(R.id.iv_avatar2).performClick(); // the phone's account
        assertTrue(Screens.until(bind::isFinishing));
        assertTrue(AccountUtils.isLoggedIn());
        assertEquals("1002", AccountUtils.getUserId());
        assertNotNull(StubServer.store().find("users", "openid", "1:wx-open-77")); // the WeChat account stays
    }
}
