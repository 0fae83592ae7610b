package com.bokecc.dance.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.util.DataSource;

/** The dance player's own controls: the definition switch, full screen, and what the end of the video shows. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlayerControlsTest {

    private PlayerPage page;

    @Before
    public void start() throws Exception {
        page = new PlayerPage();
    }

    @After
    public void stop() {
        PlayerPage.stop();
    }

    @Test
    public void definitionSwitchPlaysTheHdAddress() throws Exception {
        DancePlayActivity player = page.openFromHomeFeed();
        Screens.untilLong(() -> player.playerCore.isPlaying());
        // the play answer gives sd and hd: the switch shows, sd plays first
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_min_define).getVisibility());
        player.findViewById(R.id.rl_min_define).performClick(); // opens the choice
        Screens.idle(2);
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_min_define_2).getVisibility());
        player.findViewById(R.id.iv_min_define_2).performClick(); // the other definition: hd
        Screens.untilLong(() -> page.played.size() > 1 && player.playerCore.isPlaying());
        assertEquals(DataSource.toDataSource(StubServer.baseUrl() + "files/video/" + page.opened.getVid() + "_hd.mp4"),
                page.played.get(page.played.size() - 1));
        assertTrue(player.playerCore.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.iv_min_define_2).getVisibility());
    }

    @Test
    public void screenSizeButtonTurnsThePageLandscapeAndBack() throws Exception {
        DancePlayActivity player = page.openFromHomeFeed();
        Screens.untilLong(() -> player.playerCore.isPlaying());
        View size = player.findViewById(R.id.playScreenSizeBtn);
        size.performClick();
        Screens.idle(10);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0);
        size.performClick(); // back to the small player
        Screens.idle(10);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Test
    public void playedToTheEndShowsTheEndLayer() throws Exception {
        DancePlayActivity player = page.openFromHomeFeed();
        Screens.untilLong(() -> player.playerCore.isPlaying());
        player.playerCore.seekTo(58000L);
        Screens.untilLong(() -> player.findViewById(R.id.fl_media_finish_new).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, player.findViewById(R.id.fl_media_finish_new).getVisibility());
        assertEquals(page.opened.getTitle(), ((TextView) player.findViewById(R.id.tv_media_title)).getText().toString());
    }
}
