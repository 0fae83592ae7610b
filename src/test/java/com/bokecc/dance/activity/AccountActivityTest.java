package com.bokecc.dance.activity;

import static com.bokecc.dance.Screens.idle;
import static com.bokecc.dance.Screens.pressInDialog;
import static com.bokecc.dance.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.res.LayoutInflationTest;
import com.bokecc.stubserver.StubServer;
import com.ixdatia.datasdk.app.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Account and security: changing the bound phone, a phone held by another account resolved on the conflict page,
 * deleting the account; logging out reaches the main page.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountActivityTest {

    private Application app;
    private Activity host;

    @Before
    public void start() throws Exception {
        app = AppHost.start();
        AppPrefs.setSmsLoop(app, "2"); // the start config's SMS channel (main/start "sms"): the API's own
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000003", "123456", "86", "", "", "").blockingGet().getDatas());
        host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    private ActivityController<AccountActivity> openAccount() {
        IntentUtils.openAccount(host);
        return Robolectric.buildActivity(AccountActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    @Test
    public void changesTheBoundPhoneWithAnSmsCode() throws Exception {
        ActivityController<AccountActivity> page = openAccount();
        AccountActivity account = page.get();
        assertEquals("138****0003", ((TextView) account.findViewById(R.id.tvPhone)).getText().toString());
        account.findViewById(R.id.layout_change_bind_phone).performClick();
        pressInDialog("修改绑定");
        BindPhoneNewActivity bind = Robolectric.buildActivity(BindPhoneNewActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        ((EditText) bind.findViewById(R.id.edtphone)).setText("13900000077");
        bind.findViewById(R.id.tvget_code).performClick();
        assertTrue(until(() -> StubServer.lastSmsCode("13900000077") != null));
        ((EditText) bind.findViewById(R.id.edtAutoCode)).setText(StubServer.lastSmsCode("13900000077"));
        ((EditText) bind.findViewById(R.id.edtpsd)).setText("123456");
        bind.findViewById(R.id.tvok).performClick();
        assertTrue(until(() -> "13900000077".equals(AccountUtils.getMobile())));
        pressInDialog("知道了");
        assertTrue(bind.isFinishing());
        assertEquals("13900000077", StubServer.store().byId("users", "1003").get("mobile").getAsString());
        page.pause().resume();
        assertEquals("139****0077", ((TextView) account.findViewById(R.id.tvPhone)).getText().toString());
    }

    @Test
    public void phoneOfAnotherAccountOffersTheConflictPageWhichKeepsThisAccount() throws Exception {
        AccountActivity account = openAccount().get();
        account.findViewById(R.id.layout_change_bind_phone).performClick();
        pressInDialog("修改绑定");
        BindPhoneNewActivity bind = Robolectric.buildActivity(BindPhoneNewActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        ((EditText) bind.findViewById(R.id.edtphone)).setText("13800000004"); // 舞友小王's phone
        bind.findViewById(R.id.tvget_code).performClick();
        assertTrue(until(() -> StubServer.lastSmsCode("13800000004") != null));
        ((EditText) bind.findViewById(R.id.edtAutoCode)).setText(StubServer.lastSmsCode("13800000004"));
        ((EditText) bind.findViewById(R.id.edtpsd)).setText("123456");
        bind.findViewById(R.id.tvok).performClick();
        Intent toConflict = null;
        for (int i = 0; i < 40 && toConflict == null; i++) {
            idle(1);
            toConflict = shadowOf(bind).getNextStartedActivity();
        }
        assertEquals(BindPhoneConflictActivity.class.getName(), toConflict.getComponent().getClassName());
        BindPhoneConflictActivity conflict = Robolectric.buildActivity(BindPhoneConflictActivity.class, toConflict)
                .setup().get();
        TextView other = conflict.findViewById(R.id.tv_account2_name);
        assertTrue(until(() -> "舞友小王".contentEquals(other.getText())));

        conflict.findViewById(R.id.rl_account1).performClick(); // keep this account
        idle(40); // the confirm button counts down
        conflict.findViewById(R.id.tv_submit).performClick();
        ((CheckBox) conflict.findViewById(R.id.cb_agree)).setChecked(true);
        conflict.findViewById(R.id.tv_bind).performClick();
        assertTrue(until(() -> StubServer.store().byId("users", "1004") == null));
        assertEquals("13800000004", StubServer.store().byId("users", "1003").get("mobile").getAsString());
        assertTrue(until(() -> !AccountUtils.isLoggedIn())); // logged out, to log in again
    }

    @Test
    public void deletesTheAccountWithAnSmsCode() throws Exception {
        AccountActivity account = openAccount().get();
        account.findViewById(R.id.layout_remove_count).performClick();
        RemoveCountActivity remove = Robolectric.buildActivity(RemoveCountActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        CheckBox read = remove.findViewById(R.id.rab_read);
        assertTrue(until(read::isEnabled)); // the notice came from the server
        read.setChecked(true);
        remove.findViewById(R.id.tv_next).performClick();
        remove.findViewById(R.id.tv_get_code).performClick();
        assertTrue(until(() -> StubServer.lastSmsCode("13800000003") != null));
        ((EditText) remove.findViewById(R.id.edtAutoCode)).setText(StubServer.lastSmsCode("13800000003"));
        remove.findViewById(R.id.tv_sure_remove).performClick();
        pressInDialog("是的，我要注销");
        assertTrue(until(remove::isFinishing));
        assertFalse(AccountUtils.isLoggedIn());
        assertNull(StubServer.store().byId("users", "1003"));
        Intent next = shadowOf(remove).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logoutReachesTheMainPage() throws Exception {
        ShadowChoreographer.setPaused(true);
        AppPrefs.setHasShowPrivateAlertNew(app, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("ixdatia://main?tab=mine"))).setup().get();
        idle(5);
        RadioButton me = main.findViewById(R.id.radio_me);
        assertEquals(main.getString(R.string.home_me), me.getText().toString());
        IntentUtils.openSetActivity(main, "", "");
        SetActivity set = Robolectric.buildActivity(SetActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        set.findViewById(R.id.tv_logout).performClick();
        pressInDialog("退出");
        idle(2);
        assertTrue(set.isFinishing());
        assertFalse(AccountUtils.isLoggedIn());
        assertEquals(main.getString(R.string.home_nologin), me.getText().toString());
    }
}
