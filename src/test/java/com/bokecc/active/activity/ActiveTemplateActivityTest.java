package com.bokecc.active.activity;

import android.app.Activity;
import android.widget.EditText;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.StartThemeActivitiesActivity;
import com.bokecc.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.ixdatia.datasdk.app.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static com.bokecc.dance.Screens.until;
import static com.bokecc.dance.Screens.waitShown;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ActiveTemplateActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** A dance activity's page shows its template and hot videos; a new theme activity is created on the server. */
    @Test
    public void templateShowsVideosAndThemeIsCreated() throws Exception {
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000005", "123456", "86", "", "", "").blockingGet().getDatas());
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openActiveTemplate(home, "9502");
        ActiveTemplateActivity page = Robolectric.buildActivity(ActiveTemplateActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitShown(() -> page.getWindow().getDecorView(), "跟着音乐一起跳水兵舞");
        waitShown(() -> page.getWindow().getDecorView(), "水兵舞挑战 第一支");
        assertFalse(page.findViewById(R.id.ll_empty_view).isShown()); // no "暂无内容" over the listed video

        IntentUtils.openStartTheme(home, "");
        StartThemeActivitiesActivity start = Robolectric.buildActivity(StartThemeActivitiesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) start.findViewById(R.id.edt_activity_name)).setText("扇子舞大家跳");
        ((EditText) start.findViewById(R.id.edt_activity_des)).setText("晒出你的扇子舞");
        start.findViewById(com.ixdatia.fitness.R.id.tvfinish).performClick();
        assertTrue(until(() -> start.isFinishing()));
        boolean created = false;
        for (JsonObject a : StubServer.store().all("actives")) {
            created |= a.has("instr") && "晒出你的扇子舞".equals(a.get("instr").getAsString()) && "1005".equals(a.get("uid").getAsString());
        }
        assertTrue(StubServer.store().all("actives").toString(), created);
    }
}
