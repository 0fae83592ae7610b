package com.bokecc.dance.album;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.SchemeUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.ChoicenessActivity;
import com.bokecc.dance.adapter.BaseFeedAdapter;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.activity.RecommendFollowActivity;
import com.bokecc.dance.activity.SpecialTopListActivity;
import com.bokecc.stubserver.StubServer;
import com.ixdatia.datasdk.app.ApiClient;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import static com.bokecc.dance.Screens.waitShown;
import static com.bokecc.dance.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DiscoveryListsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** Daily picks and follow recommendations list the server's rows; an album lists its videos and collecting it reaches the server. */
    @Test
    public void listsShowServerRowsAndAlbumIsCollected() throws Exception {
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000005", "123456", "86", "", "", "").blockingGet().getDatas());
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();

        IntentUtils.openChoiceness(home, "M001");
        Activity picks = Robolectric.buildActivity(ChoicenessActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitShown(() -> picks.getWindow().getDecorView(), "荷塘月色 正背面演示");

        IntentUtils.openRecommendFollow(home);
        Activity follow = Robolectric.buildActivity(RecommendFollowActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitShown(() -> follow.getWindow().getDecorView(), "健身教练阿强");

        IntentUtils.openVideoAlbum(home, "s2", "M001");
        Intent started = shadowOf(home).getNextStartedActivity();
        VideoAlbumActivity album = Robolectric.buildActivity(VideoAlbumActivity.class, started).setup().get();
        waitShown(() -> album.getWindow().getDecorView(), "水兵舞 基础步");
        album.findViewById(R.id.iv_collect).performClick();
        assertTrue(until(() -> StubServer.store().links("fav_album", "1005", false).contains("s2")));
    }

    /** The special topic link opens the special's list, which shows its videos (seed s1: 2001, 2010) and no others. */
    @Test
    public void specialTopicLinkListsItsVideos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(SchemeUtils.handleScheme(app, "ixdatia://specialtoplist?name=广场舞入门合集&pid=s1&type=1"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SpecialTopListActivity.class.getName(), started.resolveActivity(app.getPackageManager()).getClassName());
        Activity page = Robolectric.buildActivity(SpecialTopListActivity.class, started).setup().get();
        waitShown(() -> page.getWindow().getDecorView(), "扇子舞 入门教学");
        String shown = com.bokecc.dance.Screens.texts(page.getWindow().getDecorView());
        assertTrue(shown, shown.contains("最炫民族风 广场舞分解教学") && !shown.contains("小苹果 完整版"));
    }

    /** A live row of the daily picks opens its anchor's live room. */
    @Test
    public void liveRowOpensItsAnchorsRoom() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openChoiceness(home, "M001");
        Activity picks = Robolectric.buildActivity(ChoicenessActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView rows = picks.findViewById(R.id.rcv_choiceness);
        TDVideoModel live = new TDVideoModel();
        live.setItem_type(2);
        live.setUid("1005");
        ((BaseFeedAdapter<?>) rows.getAdapter()).onItemClick(live, rows);
        assertEquals("1005", shadowOf(picks).getNextStartedActivity().getStringExtra("EXTRA_PULLID"));
    }
}
