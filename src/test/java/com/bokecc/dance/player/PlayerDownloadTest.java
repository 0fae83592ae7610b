package com.bokecc.dance.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.bokecc.basic.permission.PermissionsActivity;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.dance.activity.localPlayer.IJKLocalVideoPlayerActivity;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.features.download.MyDownloadListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** The player's own download control: the video and its music fetched into the download list, played offline from there. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the start run's host: its player plays here or not there either
@Config(shadows = AppHost.PhoneSurface.class)
public class PlayerDownloadTest {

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
    public void downloadControlFetchesVideoAndMusicIntoTheList() throws Exception {
        AppHost.storage();
        PlayerPage.login("13800000001");
        DancePlayActivity player = page.openFromHomeFeed("小苹果 完整版");
        assertTrue(Screens.untilLong(() -> player.playerCore.isPlaying())); // the play addresses are in

        player.findViewById(R.id.ll_down).performClick();
        allowStorage(player);
        Screens.idle(1);
        DialogFragment picker = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("downVideoDialog");
        picker.getView().findViewById(R.id.tvok).performClick(); // video and music, both checked
        String vid = page.opened.getVid();
        assertTrue(Screens.untilLong(() -> AppComponents.getDownloader().isDownloadComplete(vid)
                && AppComponents.getDownloader().isDownloadComplete(page.opened.getMp3DownloadId())));

        IntentUtils.openMyDownload(player, "M033");
        MyDownloadListActivity list = Robolectric.buildActivity(MyDownloadListActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();
        allowStorage(list); // the list asks for reading as well
        Screens.waitShown(() -> list.findViewById(R.id.viewPager), "小苹果 完整版");
        list.findViewById(R.id.layout_video).performClick(); // the finished video's row plays it
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(IJKLocalVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(AppComponents.getDownloader().findTask(vid).getLocalPath(), play.getStringExtra("itemLocation"));

        // the local player plays it; its centre button pauses it (the time stands) and a second press plays on
        IJKLocalVideoPlayerActivity local = Robolectric.buildActivity(IJKLocalVideoPlayerActivity.class, play).setup().get();
        AppHost.firstFrame(local.getWindow().getDecorView()); // as the start run's host gives it
        com.ixdatia.libijk.core.IjkVideoView video = local.findViewById(R.id.video_view);
        assertTrue(Screens.untilLong(video::isPlaying));
        local.findViewById(R.id.player_play).performClick();
        int paused = video.getCurrentPosition();
        Screens.idle(30);
        assertEquals(paused, video.getCurrentPosition());
        local.findViewById(R.id.player_play).performClick();
        Screens.idle(30);
        assertTrue(video.getCurrentPosition() >= paused + 2000);
    }

    /** The user allows the storage the app asks for on its permission page, started from this activity. */
    private static void allowStorage(Activity from) throws Exception {
        Intent[] asked = new Intent[1]; // passing over the permission controller's requests (answered by the host)
        assertTrue(Screens.until(() -> (asked[0] = shadowOf(from).getNextStartedActivity()) != null && asked[0].getComponent() != null));
        PermissionsActivity ask = Robolectric.buildActivity(PermissionsActivity.class, asked[0]).setup().get();
        assertTrue(AppHost.allowPermissions(ask) != null);
    }
}
