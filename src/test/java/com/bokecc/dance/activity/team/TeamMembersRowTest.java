package com.bokecc.dance.activity.team;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.stubserver.StubServer;
import com.ixdatia.datasdk.app.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TeamMembersRowTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** A member who joined is listed on the team's page; the row's level slot, which the members list never fills, shows nothing. */
    @Test
    public void memberRowShowsNoEmptyLevelBadge() throws Exception {
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000005", "123456", "86", "", "", "").blockingGet().getDatas());
        // the team's member limit, which the page reads with its member count (the seed team has none)
        StubServer.store().byId("teams", "6001").addProperty("last_num", "50");
        Activity set = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openTeamDetail(set, "6001");
        TeamDetailActivity first = Robolectric.buildActivity(TeamDetailActivity.class,
                shadowOf(set).getNextStartedActivity()).setup().get();
        Screens.waitShown(() -> first.findViewById(R.id.tv_one_btn), "申请加入舞队");
        first.findViewById(R.id.rl_one_btn).performClick(); // joins, as TeamRegisterActivityTest does
        ShadowDialog.getLatestDialog().findViewById(com.ixdatia.fitness.R.id.confirm).performClick();
        assertTrue(Screens.until(() -> StubServer.store().links("team_member", "1005", false).contains("6001")));

        IntentUtils.openTeamDetail(set, "6001"); // the team's page again, now with its member
        TeamDetailActivity team = Robolectric.buildActivity(TeamDetailActivity.class,
                shadowOf(set).getNextStartedActivity()).setup().get();
        // the members list gets the new member; its row as the list makes it (the page's player leaves the list no height here)
        RecyclerView list = team.findViewById(R.id.recycler_view);
        assertTrue(Screens.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3)); // header, member, footer
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> members = list.getAdapter();
        RecyclerView.ViewHolder holder = members.createViewHolder(list, members.getItemViewType(1));
        members.bindViewHolder(holder, 1);
        View row = holder.itemView;
        row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 720, row.getMeasuredHeight());
        assertTrue(Screens.texts(row).contains("主播月月"));
        View level = row.findViewById(com.ixdatia.fitness.R.id.layout_small_level);
        assertNotNull(level); // still there for the holder's binding
        assertEquals("", Screens.texts(level));
        assertEquals(0, level.getHeight());
    }
}
