package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.country.CountryActivity;
import com.bokecc.dance.res.LayoutInflationTest;
import com.bokecc.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.app.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplication;

/**
 * From the login page: registering a phone with a picked country code (code sent and checked by the server), then
 * following a recommended user; finding a lost password (SMS code, new password), after which the new one logs in.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RegisterActivityTest {

    private Application app;
    private LoginActivity login;

    @Before
    public void start() throws Exception {
        app = AppHost.start();
        AccountUtils.clearAccount();
        AppPrefs.setSmsLoop(app, "2"); // the start config's SMS channel (main/start "sms"): the API's own
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.showLogin(host);
        login = Robolectric.buildActivity(LoginActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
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

    private static String codeFor(String mobile) throws Exception {
        for (int i = 0; i < 40 && StubServer.lastSmsCode(mobile) == null; i++) {
            idle(1);
        }
        return StubServer.lastSmsCode(mobile);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void registersWithCountryCodeThenFollowsARecommendedUser() throws Exception {
        login.findViewById(R.id.tvfinish).performClick();
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();

        reg.findViewById(R.id.ll_register_country).performClick();
        Intent toCountry = shadowOf(reg).getNextStartedActivity();
        CountryActivity country = Robolectric.buildActivity(CountryActivity.class, toCountry).setup().get();
        shadowOf((ListView) country.findViewById(R.id.lv_country)).performItemClick(1); // Hong Kong +852
        assertTrue(country.isFinishing());
        shadowOf(reg).receiveResult(toCountry, shadowOf(country).getResultCode(), shadowOf(country).getResultIntent());

        type(reg, R.id.edtphone, "61234567");
        reg.findViewById(R.id.tvget_code).performClick();
        String code = codeFor("61234567");
        assertNotNull(code);
        type(reg, R.id.edtpsd, "secret88");
        type(reg, R.id.edtAutoCode, code);
        reg.findViewById(R.id.tvRegister).performClick();
        for (int i = 0; i < 40 && !reg.isFinishing(); i++) {
            idle(1);
        }
        assertTrue(AccountUtils.isLoggedIn());
        JsonObject user = StubServer.store().find("users", "mobile", "61234567");
        assertEquals("852", user.get("zone").getAsString());
        assertEquals(user.get("id").getAsString(), AccountUtils.getUserId());

        Intent toRecommend = shadowOf(reg).getNextStartedActivity();
        assertEquals(RegisterRecommendActivity.class.getName(), toRecommend.getComponent().getClassName());
        RegisterRecommendActivity rec = Robolectric.buildActivity(RegisterRecommendActivity.class, toRecommend)
                .setup().get();
        ListView list = ((PullToRefreshListView) rec.findViewById(R.id.listView_follow)).getRefreshableView();
        ListAdapter users = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        for (int i = 0; i < 40 && users.getCount() == 0; i++) {
            idle(1);
        }
        View row = users.getView(0, null, list); // the first recommended user
        row.findViewById(R.id.iv_check).performClick();
        rec.findViewById(R.id.tv_follow_all).performClick();
        for (int i = 0; i < 40 && !rec.isFinishing(); i++) {
            idle(1);
        }
        assertTrue(rec.isFinishing());
        assertEquals(1, StubServer.store().links("follow", AccountUtils.getUserId(), false).size());
    }

    @Test
    public void wxLoginReceiverTakesOnlyTheAppsOwnBroadcasts() throws Exception {
        login.findViewById(R.id.tvfinish).performClick();
        Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        int found = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof RegisterActivity.WxLoginReceiver) {
                found++;
                assertTrue((w.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
            }
        }
        assertEquals(1, found);
    }

    @Test
    public void foundPasswordIsResetWithTheSmsCodeAndLogsIn() throws Exception {
        login.findViewById(R.id.tvforget).performClick();
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(find, R.id.edtphone, "13800000002");
        find.findViewById(R.id.tvnext).performClick();
        for (int i = 0; i < 40 && !find.isFinishing(); i++) {
            idle(1);
        }
        SetNewActivity set = Robolectric.buildActivity(SetNewActivity.class,
                shadowOf(find).getNextStartedActivity()).setup().get();
        String code = codeFor("13800000002");
        type(set, R.id.edtpsd, "newpass66");
        type(set, R.id.edtAutoCode, "000000".equals(code) ? "111111" : "000000"); // a wrong code first
        set.findViewById(R.id.tvok).performClick();
        idle(10);
        assertFalse(set.isFinishing());
        type(set, R.id.edtAutoCode, code);
        set.findViewById(R.id.tvok).performClick();
        for (int i = 0; i < 40 && !set.isFinishing(); i++) {
            idle(1);
        }
        assertTrue(set.isFinishing());
        assertEquals("newpass66", StubServer.store().find("users", "mobile", "13800000002").get("pwd").getAsString());
        assertEquals("1002", ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000002", "newpass66", "86", "", "", "").blockingGet().getDatas().id);
    }
}
