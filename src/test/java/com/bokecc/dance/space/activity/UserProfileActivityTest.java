package com.bokecc.dance.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bokecc.basic.utils.AccountUtils;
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
import org.robolectric.annotation.experimental.LazyApplication;

/** Opening another user's space shows their name from the server; pressing follow makes the server link; its 更多 lists recommended experts by name. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserProfileActivityTest {

    @Before
    public void start() throws Exception {
        AppHost.start();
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

    @Test
    public void spaceShowsTheUserAndFollowReachesTheServer() throws Exception {
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000005", "123456", "86", "", "", "").blockingGet().getDatas());
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.openUserProfile(host, "1004", "test");
        Intent started = shadowOf(host).getNextStartedActivity();
        UserProfileActivity a = Robolectric.buildActivity(UserProfileActivity.class, started).setup().get();
        TextView name = a.findViewById(R.id.tv_user_name);
        for (int i = 0; i < 40 && !"舞友小王".contentEquals(name.getText()); i++) {
            idle(1);
        }
        assertEquals("舞友小王", name.getText().toString());

        a.findViewById(R.id.ll_follow).performClick();
        for (int i = 0; i < 40 && StubServer.store().links("follow", "1005", false).isEmpty(); i++) {
            idle(1);
        }
        assertTrue(StubServer.store().links("follow", "1005", false).contains("1004"));
    }

    @Test
    public void ownSpaceShowsNoLiveWindowWhenNotLive() throws Exception {
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000001", "123456", "86", "", "", "").blockingGet().getDatas());
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.openUserProfileFrom(host, "1001", 33); // Mine's 我的主页
        UserProfileActivity a = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView name = a.findViewById(R.id.tv_user_name);
        for (int i = 0; i < 40 && !"舞蹈老师小美".contentEquals(name.getText()); i++) {
            idle(1);
        }
        assertEquals("舞蹈老师小美", name.getText().toString());
        assertNull(a.findViewById(R.id.live_window)); // the live window comes only from its stub, when live
        android.view.View sub = ((androidx.recyclerview.widget.RecyclerView) ((com.bokecc.dance.views.pulltozoomview.PullToZoomRecyclerViewEx) a.findViewById(R.id.user_space_video_listview)).getPullRootView()).findViewHolderForAdapterPosition(1).itemView;
        assertTrue(sub.findViewById(R.id.rl_profile_video) != null && sub.findViewById(R.id.avatar) == null); // the sub-header row: tabs, no second profile header
    }

    @Test
    public void moreRecommendedUsersAreListedByName() throws Exception {
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.openUserProfileMore(host, "1004"); // the space's 更多 beside its recommendations
        Activity more = Robolectric.buildActivity(com.bokecc.dance.activity.UserProfileMoreActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        com.bokecc.dance.Screens.waitShown(() -> more.findViewById(R.id.lv_search_more), "健身教练阿强"); // a seed expert
    }
}
