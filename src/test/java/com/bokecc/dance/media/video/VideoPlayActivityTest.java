package com.bokecc.dance.media.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.dance.media.tinyvideo.TinyVideoItemHolder;
import com.bokecc.dance.media.tinyvideo.TinyVideoPlayHelper;
import com.bokecc.dance.models.TDVideoModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * An ixdatia://video_new link opens the new player, whose pager shows the linked video with the server's play URLs
 * and leaves loading once the player has started.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = AppHost.PhoneSurface.class)
public class VideoPlayActivityTest {

    /** What the media player was given to play. */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true); // the fragment's frame callback posts itself again
        AppHost.start();
        AppHost.storage();
        AppHost.wifi();
        AppHost.media(played);
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void videoNewLinkShowsTheVideoInThePagerAndPlaysIt() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://video_new?vid=2001"));
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(VideoPlayActivity.class.getName(), info.activityInfo.name);
        // the window is shown before the fragment asks for the video, so its first frame lays the pager out before
        // the answer is handled (on a device that frame comes long before the answer)
        VideoPlayActivity a = Robolectric.buildActivity(VideoPlayActivity.class, link)
                .create().visible().start().postCreate(null).resume().get();
        TinyVideoItemHolder page = null;
        for (int i = 0; i < 60; i++) {
            AppHost.firstFrame(a.getWindow().getDecorView()); // each frame, as the start run's host gives it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            page = a.getFeedFragment().getCurrentPlayer();
            if (page != null && page.getVideoModel() != null
                    && !TinyVideoPlayHelper.INSTANCE.getPlayUrls(page.getVideoModel()).isEmpty()) {
                break;
            }
            Thread.sleep(50);
        }
        assertNotNull(page);
        TDVideoModel video = page.getVideoModel();
        assertEquals("2001", video.getVid());
        assertEquals("最炫民族风 广场舞分解教学", video.getTitle());
        assertTrue(TinyVideoPlayHelper.INSTANCE.getPlayUrls(video).get(0).url.endsWith("/files/video/2001_sd.mp4"));

        // the page plays the video: the player is given it, and once the first frame is drawn the loading overlay,
        // due a second after the page is bound, goes
        for (int i = 0; i < 30; i++) {
            AppHost.firstFrame(a.getWindow().getDecorView());
            Screens.idle(1);
        }
        View loading = page.getItemView().findViewById(R.id.rl_loading_wrapper);
        assertFalse(played.isEmpty());
        assertEquals(View.GONE, loading.getVisibility());
        assertFalse(page.getItemView().findViewById(R.id.tv_play_error).isShown());
    }
}
