package com.bokecc.dance.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.stubserver.StubServer;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

/**
 * Job 8: the player's ad slots. The app clears its ads (GlobalApplication.isClearAd), so a pre-roll the ad API
 * offers is not shown: the video itself plays at once, and a pause shows no pause ad.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlayerAdsTest {

    private PlayerPage page;

    @Before
    public void start() throws Exception {
        page = new PlayerPage();
        // the ad API has a pre-roll for the player (patch/front answers this group)
        StubServer.store().insert("ads", new JsonParser().parse("{\"position\":\"patch_front\",\"show_time\":5,"
                + "\"is_show\":1,\"ads\":[{\"advert_show_time\":5,\"ad\":{\"guuid\":\"a1\",\"ad_source\":1,"
                + "\"url\":\"" + StubServer.baseUrl() + "files/video/ad.mp4\"}}]}").getAsJsonObject());
    }

    @After
    public void stop() {
        PlayerPage.stop();
    }

    @Test
    public void clearedAdsLeaveTheVideoToPlay() throws Exception {
        assertTrue(GlobalApplication.getGlobalApp().isClearAd());
        DancePlayActivity player = page.openFromHomeFeed();
        Screens.untilLong(() -> player.playerCore.isPlaying());
        assertTrue(player.playerCore.isPlaying());
        assertEquals(DataSource.toDataSource(StubServer.baseUrl() + "files/video/" + page.opened.getVid() + "_sd.mp4"),
                page.played.get(0));
        assertFalse(player.findViewById(R.id.ad_play_front).isShown());
        player.findViewById(R.id.btnPlay).performClick(); // pause
        ShadowLooper.idleMainLooper();
        assertFalse(player.playerCore.isPlaying());
        assertFalse(player.findViewById(R.id.iv_ad).isShown());
    }
}
