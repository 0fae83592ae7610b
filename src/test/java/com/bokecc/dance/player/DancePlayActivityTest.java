package com.bokecc.dance.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

/** Job 1: a dance video from the home feed plays in the dance player. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DancePlayActivityTest {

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
    public void homeFeedRowPlaysTheVideo() throws Exception {
        DancePlayActivity player = page.openFromHomeFeed();
        Screens.untilLong(() -> player.playerCore.isPlaying());
        // the play answer's standard-definition address
        assertEquals(DataSource.toDataSource(StubServer.baseUrl() + "files/video/" + page.opened.getVid() + "_sd.mp4"),
                page.played.get(0));
        assertEquals(page.opened.getTitle(), ((TextView) player.findViewById(R.id.tv_song_title)).getText().toString());
        // the dancer, from the info answer: the follow button shows for someone else's video
        Screens.untilLong(() -> player.findViewById(R.id.tv_follow).isShown());
        assertTrue(player.findViewById(R.id.tv_follow).isShown());

        player.findViewById(R.id.btnPlay).performClick(); // pause
        ShadowLooper.idleMainLooper();
        assertFalse(player.playerCore.isPlaying());
        player.findViewById(R.id.btnPlay).performClick(); // play on
        SeekBar bar = player.findViewById(R.id.skbProgress);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar); // the thumb dragged to the middle and let go
        bar.setProgress(bar.getMax() / 2);
        drag.onStopTrackingTouch(bar);
        Screens.untilLong(() -> player.playerCore.getCurrentPosition() >= 30000);
        assertTrue(player.playerCore.isPlaying());
        assertTrue(player.playerCore.getCurrentPosition() >= 30000);
    }
}
