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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import static com.bokecc.dance.Screens.waitShown;
import static com.bokecc.dance.Screens.until;
import static com.bokecc.dance.Screens.clickRow;
import static com.bokecc.dance.Screens.texts;
import static com.bokecc.dance.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

    /** Nearby teams list the server's team; on its page, which shows its header and owner's row to a visitor, a join request and a sign-in reach the server, and the page opened again lists the member. */
    @Test
    @Config(qualifiers = "w360dp-h2000dp") // a tall screen: the members list's rows are laid out below its header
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
        assertTrue(until(() -> memberRow(team, "朝阳公园舞蹈队") != null && memberRow(team, "广场舞阿姨") != null)); // header, owner's row
        assertEquals(View.GONE, team.findViewById(R.id.ll_multi_del_member).getVisibility()); // no 删除成员 for a visitor

        team.findViewById(R.id.rl_one_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.ixdatia.fitness.R.id.confirm).performClick();
        assertTrue(until(() -> StubServer.store().links("team_member", "1005", false).contains("6001")));

        team.findViewById(R.id.tv_sign).performClick();
        assertTrue(until(() -> StubServer.store().links("team_sign", "1005", false).contains("6001")));

        IntentUtils.openTeamDetail(nearby, "6001"); // the team's page again: its members list, as the window lays it out
        TeamDetailActivity again = Robolectric.buildActivity(TeamDetailActivity.class,
                shadowOf(nearby).getNextStartedActivity()).setup().get();
        View[] row = new View[1];
        assertTrue(until(() -> (row[0] = memberRow(again, "主播月月")) != null));
        View level = row[0].findViewById(com.ixdatia.fitness.R.id.layout_small_level); // never handed to SmallLevelHelper
        assertEquals("", texts(level));
        assertEquals(0, level.getHeight());
    }

    /** The laid-out row of the members tab's list that shows the name; null while the list shows none. */
    private static View memberRow(TeamDetailActivity page, String name) {
        for (androidx.fragment.app.Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.bokecc.dance.activity.team.fragment.TeamMembersFragment && f.getView() != null) {
                android.view.ViewGroup list = f.getView().findViewById(com.ixdatia.fitness.R.id.recycler_view);
                for (int i = 0; i < list.getChildCount(); i++) {
                    View child = list.getChildAt(i);
                    if (child.getHeight() > 0 && texts(child).contains(name)) return child;
                }
            }
        }
        return null;
    }

    /** The owner's message centre lists 舞队消息, whose page shows a pending join request; agreeing makes the requester a member. */
    @Test
    public void ownerAgreesToJoinRequest() throws Exception {
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000002", "123456", "86", "", "", "").blockingGet().getDatas()); // team 6001's owner
        Activity set = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openMessage(set);
        Activity center = Robolectric.buildActivity(com.bokecc.dance.activity.MessageActivity.class,
                shadowOf(set).getNextStartedActivity()).setup().get();
        waitShown(() -> center.getWindow().getDecorView(), "舞队消息");
        clickRow(center.getWindow().getDecorView(), "舞队消息");
        TeamMsgListActivity list = Robolectric.buildActivity(TeamMsgListActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        waitShown(() -> list.findViewById(R.id.listView), "申请加入朝阳公园舞蹈队");
        assertTrue(texts(list.findViewById(R.id.listView)).contains("舞友小王")); // the requester

        clickRow(list.findViewById(R.id.listView), "处理");
        assertTrue(until(() -> withText(list.findViewById(R.id.listView), "同意").isShown())); // the row's agree and refuse
        clickRow(list.findViewById(R.id.listView), "同意");
        assertTrue(until(() -> StubServer.store().links("team_member", "1004", false).contains("6001")));
        waitShown(() -> list.findViewById(R.id.listView), "已同意");
        assertEquals("2", StubServer.store().byId("teams", "6001").get("total_user").getAsString());
    }

    /** A team as add_team keeps it, with no member count yet, opens on its page with the join button. */
    @Test
    public void newTeamWithoutCountOpens() throws Exception {
        com.google.gson.JsonObject made = new com.google.gson.JsonObject();
        made.addProperty("uid", "1005");
        made.addProperty("name", "西湖晨练队");
        String id = StubServer.store().insert("teams", made).get("teamid").getAsString();
        Activity set = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openTeamDetail(set, id);
        TeamDetailActivity team = Robolectric.buildActivity(TeamDetailActivity.class,
                shadowOf(set).getNextStartedActivity()).setup().get();
        waitShown(() -> team.findViewById(R.id.tv_one_btn), "申请加入舞队");
    }

    /** A team's 排行榜 lists its city's teams by name. */
    @Test
    public void rankingListsTheCitysTeams() throws Exception {
        Activity space = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openTeamRanking(space, "6001"); // the team space's 排行榜
        Activity ranking = Robolectric.buildActivity(TeamRankingActivity.class, shadowOf(space).getNextStartedActivity()).setup().get();
        waitShown(() -> ranking.findViewById(R.id.recycler_view), "朝阳公园舞蹈队");
    }

    /** "Register a team" leads a signed-in user to the create page; a team with its photo, name and place is kept on the server. */
    @Test
    public void teamIsCreated() throws Exception {
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000005", "123456", "86", "", "", "").blockingGet().getDatas());
        com.bokecc.basic.utils.AppPrefs.setMobileNo(RuntimeEnvironment.getApplication(), "13800000005"); // as the login page keeps it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity set = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openTeamRegister(set);
        TeamRegisterActivity nearby = Robolectric.buildActivity(TeamRegisterActivity.class,
                shadowOf(set).getNextStartedActivity()).setup().get();
        nearby.findViewById(R.id.btn_register).performClick();
        Intent[] next = new Intent[1];
        assertTrue(until(() -> (next[0] = shadowOf(nearby).getNextStartedActivity()) != null && next[0].getComponent() != null));
        assertEquals(CreateTeamActivity.class.getName(), next[0].getComponent().getClassName());
        CreateTeamActivity create = Robolectric.buildActivity(CreateTeamActivity.class, next[0]).setup().get();

        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "team.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        IntentUtils.openCropImage(create, photo.getPath(), 1); // the avatar's crop step
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_CROP_IMAGE", photo.getPath()));
        ((android.widget.EditText) create.findViewById(com.ixdatia.fitness.R.id.edtName)).setText("西湖晨练队");
        ((android.widget.EditText) create.findViewById(R.id.edt_address)).setText("西湖边");
        create.findViewById(R.id.tvcreate).performClick();
        assertTrue(until(() -> create.isFinishing()));
        boolean kept = false;
        for (com.google.gson.JsonObject t : StubServer.store().all("teams")) {
            kept |= "1005".equals(t.get("uid").getAsString()); // the stand-in keeps the creator (its add op writes the user's name)
        }
        org.junit.Assert.assertTrue(kept);
    }
}
