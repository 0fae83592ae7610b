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
import com.bokecc.dance.media.tinyvideo.player.SinglePlayer;
import com.bokecc.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** The dance player's own controls: the definition switch and full screen. */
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
        reportVideoSize(1280, 720);
        Screens.idle(2);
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
    public void titleArrowOpensTheWholeTitleAndClosesIt() throws Exception {
        DancePlayActivity player = page.openFromHomeFeed();
        Screens.untilLong(() -> player.playerCore.isPlaying());
        TextView title = player.findViewById(R.id.tv_song_title);
        View arrow = player.findViewById(R.id.fl_title_switch);
        arrow.performClick(); // the first tap on the arrow beside the one-line title
        assertEquals(Integer.MAX_VALUE, title.getMaxLines());
        arrow.performClick();
        assertEquals(1, title.getMaxLines());
    }

    /** What the decoder reports once the video's first frame is out (Robolectric's media player reports no size). */
    private static void reportVideoSize(int width, int height) throws Exception {
        Object ijk = field(field(SinglePlayer.getInstance(), "player"), "player");
        ((IMediaPlayer.OnVideoSizeChangedListener) field(ijk, "onVideoSizeChangedListener"))
                .onVideoSizeChanged((IMediaPlayer) ijk, width, height, 1, 1);
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
