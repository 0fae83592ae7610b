package com.bokecc.dance.activity.team;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.stubserver.StubServer;
import com.ixdatia.datasdk.app.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import static com.bokecc.dance.activity.localPlayer.IJKLocalVideoPlayerActivityTest.waitShown;
import static com.bokecc.dance.activity.SearchActivity2Test.waitFor;
import static com.bokecc.dance.activity.localPlayer.IJKLocalVideoPlayerActivityTest.clickRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TeamRegisterActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** Nearby teams list the server's team; on its page a join request and a sign-in reach the server. */
    @Test
    public void nearbyTeamOpensAndJoinIsSent() throws Exception {
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000005", "123456", "86", "", "", "").blockingGet().getDatas());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GlobalApplication.mLocationData.lat = 39.94; // the fix the location SDK hands the app
        GlobalApplication.mLocationData.lon = 116.47;
        Activity set = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openTeamRegister(set);
        TeamRegisterActivity nearby = Robolectric.buildActivity(TeamRegisterActivity.class,
                shadowOf(set).getNextStartedActivity()).setup().get();
        waitShown(() -> nearby.getWindow().getDecorView(), "朝阳公园舞蹈队");

        clickRow(nearby.findViewById(R.id.listView_follow), "朝阳公园舞蹈队");
        Intent started = shadowOf(nearby).getNextStartedActivity();
        assertEquals(TeamDetailActivity.class.getName(), started.getComponent().getClassName());
        TeamDetailActivity team = Robolectric.buildActivity(TeamDetailActivity.class, started).setup().get();
        waitShown(() -> team.findViewById(R.id.tv_one_btn), "申请加入舞队"); // the team's info is in

        team.findViewById(R.id.rl_one_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.ixdatia.fitness.R.id.confirm).performClick();
        waitFor(() -> StubServer.store().links("team_member", "1005", false).contains("6001"));

        team.findViewById(R.id.tv_sign).performClick();
        waitFor(() -> StubServer.store().links("team_sign", "1005", false).contains("6001"));
    }
}
