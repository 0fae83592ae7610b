package com.bokecc.dance.space.activity;

import android.app.Activity;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.team.TeamSearchActivity;
import com.bokecc.dance.views.ClearableEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static com.bokecc.dance.Screens.waitShown;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SpaceSearchActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** Searching one user's space lists that user's matching videos; the team search lists the matching team. */
    @Test
    public void spaceAndTeamSearchesShowMatches() throws Exception {
        Activity space = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openSpaceSearch(space, "1001", "舞蹈老师小美");
        SpaceSearchActivity search = Robolectric.buildActivity(SpaceSearchActivity.class, shadowOf(space).getNextStartedActivity()).setup().get();
        ((ClearableEditText) search.findViewById(R.id.edt_search)).getEditText().setText("荷塘");
        search.findViewById(R.id.tv_search).performClick();
        waitShown(() -> search.findViewById(R.id.recycler_view), "荷塘月色 正背面演示");

        IntentUtils.openTeamSearch(space, "");
        TeamSearchActivity teams = Robolectric.buildActivity(TeamSearchActivity.class, shadowOf(space).getNextStartedActivity()).setup().get();
        ((ClearableEditText) teams.findViewById(R.id.et_team_search)).getEditText().setText("朝阳");
        teams.findViewById(R.id.tv_team_search).performClick();
        waitShown(() -> teams.findViewById(R.id.listView_follow), "朝阳公园舞蹈队");
    }
}
