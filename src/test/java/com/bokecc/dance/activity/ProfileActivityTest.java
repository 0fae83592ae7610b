package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.res.LayoutInflationTest;
import com.bokecc.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** My profile page: nickname and signature through EditNickNameActivity, dance role and birthday, saved by the server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProfileActivityTest {

    private Application app;

    @Before
    public void start() throws Exception {
        app = AppHost.start();
        Account me = ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000002", "123456", "86", "", "", "").blockingGet().getDatas();
        AccountUtils.saveAccount(me);
        AppPrefs.setMobileNo(app, me.mobile); // as the login page keeps it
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

    private static void finishes(Activity a) throws Exception {
        for (int i = 0; i < 40 && !a.isFinishing(); i++) {
            idle(1);
        }
        assertTrue(a.isFinishing());
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses a row of the profile page, edits the text in the editor it opens and saves it. */
    private void edit(ActivityController<ProfileActivity> page, int row, int field, String text) throws Exception {
        page.get().findViewById(row).performClick();
        Intent toEditor = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(EditNickNameActivity.class.getName(), toEditor.getComponent().getClassName());
        EditNickNameActivity editor = Robolectric.buildActivity(EditNickNameActivity.class, toEditor).setup().get();
        ((EditText) editor.findViewById(field)).setText(text);
        editor.findViewById(R.id.tvfinish).performClick();
        finishes(editor);
        shadowOf(page.get()).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        page.pause().resume();
    }

    @Test
    public void profileEditsAreSavedByTheServerAndShown() throws Exception {
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.openProfile(host);
        ActivityController<ProfileActivity> page = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        ProfileActivity p = page.get();

        edit(page, R.id.layout_nickname, R.id.edtName, "跳舞的阿姨");
        edit(page, R.id.layout_sign, R.id.edtsignnature, "天天练舞");
        JsonObject user = StubServer.store().byId("users", "1002");
        assertEquals("跳舞的阿姨", user.get("name").getAsString());
        assertEquals("天天练舞", user.get("signature").getAsString());
        assertEquals("跳舞的阿姨", ((TextView) p.findViewById(R.id.tvname)).getText().toString());
        assertEquals("天天练舞", ((TextView) p.findViewById(R.id.tvsign)).getText().toString());

        p.findViewById(R.id.layout_dance_role).performClick();
        Dialog roles = ShadowDialog.getLatestDialog();
        withText(roles.getWindow().getDecorView(), "队员").performClick();
        for (int i = 0; i < 40 && !user.has("dance_role"); i++) {
            idle(1);
        }
        idle(2);
        assertEquals("2", user.get("dance_role").getAsString());
        assertEquals("队员", ((TextView) p.findViewById(R.id.tvDanceRole)).getText().toString());

        p.findViewById(R.id.layout_birthday).performClick(); // the date picker opens on 1970-01-01
        ((Button) withText(p.findViewById(R.id.layout_root), p.getString(android.R.string.ok))).performClick();
        for (int i = 0; i < 40 && !user.has("birthdate"); i++) {
            idle(1);
        }
        idle(2);
        assertEquals("1970-01-01", user.get("birthdate").getAsString());
        assertEquals("1970-01-01", ((TextView) p.findViewById(R.id.tvBirthday)).getText().toString());
    }
}
