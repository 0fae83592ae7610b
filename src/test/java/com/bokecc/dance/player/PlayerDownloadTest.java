package com.bokecc.dance.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import androidx.fragment.app.DialogFragment;

import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.dance.activity.localPlayer.IJKLocalVideoPlayerActivity;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.features.download.MyDownloadListActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The player's own download control: the video and its music fetched into the download list, played offline from there. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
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
        shadowOf(page.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(new File(FileUtils2.getCcDownloadDir()), 1 << 20, 1 << 20, 1 << 20); // room to download
        PlayerPage.login("13800000001");
        DancePlayActivity player = page.openFromHomeFeed("小苹果 完整版");
        Screens.untilLong(() -> player.playerCore.isPlaying()); // the play addresses are in

        player.findViewById(R.id.ll_down).performClick();
        Screens.idle(1);
        DialogFragment picker = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("downVideoDialog");
        picker.getView().findViewById(R.id.tvok).performClick(); // video and music, both checked
        String vid = page.opened.getVid();
        assertTrue(Screens.untilLong(() -> AppComponents.getDownloader().isDownloadComplete(vid)
                && AppComponents.getDownloader().isDownloadComplete(page.opened.getMp3DownloadId())));

        IntentUtils.openMyDownload(player, "M033");
        MyDownloadListActivity list = Robolectric.buildActivity(MyDownloadListActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();
        Screens.waitShown(() -> list.findViewById(R.id.viewPager), "小苹果 完整版");
        list.findViewById(R.id.layout_video).performClick(); // the finished video's row plays it
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(IJKLocalVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(AppComponents.getDownloader().findTask(vid).getLocalPath(), play.getStringExtra("itemLocation"));
    }
}
