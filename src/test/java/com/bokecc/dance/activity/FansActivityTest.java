package com.bokecc.dance.activity;

import static com.bokecc.dance.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.res.LayoutInflationTest;
import com.bokecc.stubserver.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.app.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** My fans and the users I follow (FansActivity), following a fan back from the list; my black list (BlackActivity). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FansActivityTest {

    private Activity host;

    @Before
    public void start() throws Exception {
        AppHost.start();
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000005", "123456", "86", "", "", "").blockingGet().getDatas());
        host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    private static ListAdapter rows(Activity a) throws Exception {
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
        ListAdapter rows = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        until(() -> rows.getCount() > 0);
        return rows;
    }

    @Test
    public void followsAFanBackThenListsThemAmongFollowed() throws Exception {
        StubServer.store().link("follow", "1004", "1005"); // 1004 follows me
        IntentUtils.openFans(host, true, "1005");
        FansActivity fans = Robolectric.buildActivity(FansActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        ListAdapter rows = rows(fans);
        assertEquals(1, rows.getCount());
        View row = rows.getView(0, null, null);
        assertEquals("舞友小王", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("关注", ((TextView) row.findViewById(R.id.tvfollow)).getText().toString());
        row.findViewById(R.id.ll_follow).performClick();
        assertTrue(until(() -> StubServer.store().links("follow", "1005", false).contains("1004")));

        IntentUtils.openFans(host, false, "1005");
        FansActivity followed = Robolectric.buildActivity(FansActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        View first = rows(followed).getView(0, null, null);
        assertEquals("舞友小王", ((TextView) first.findViewById(R.id.tvName)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ivFollowed).getVisibility());
    }

    @Test
    public void removesAUserFromTheBlackList() throws Exception {
        ApiClient.getInstance().getBasicService().addBlackList("1002").execute(); // as a comment's menu does
        IntentUtils.openBlack(host);
        BlackActivity black = Robolectric.buildActivity(BlackActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        View row = rows(black).getView(0, null, null);
        assertEquals("广场舞阿姨", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        row.findViewById(R.id.ll_remove).performClick();
        assertTrue(until(() -> StubServer.store().links("black", "1005", false).isEmpty()));
    }
}
