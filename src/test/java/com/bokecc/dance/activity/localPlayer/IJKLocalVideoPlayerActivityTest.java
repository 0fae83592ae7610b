package com.bokecc.dance.activity.localPlayer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.SendfileActivity;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.features.download.MyDownloadListActivity;
import com.bokecc.stubserver.StubServer;
import com.ixdatia.android.downloader.DownloadTask;
import com.ixdatia.datasdk.model.PlayUrl;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;

import static com.bokecc.dance.Screens.texts;
import static com.bokecc.dance.Screens.waitShown;
import static com.bokecc.dance.Screens.withText;
import static com.bokecc.dance.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class IJKLocalVideoPlayerActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** A finished download tapped in the download list plays offline; Next moves to the other downloaded video. */
    @Test
    public void downloadedVideoPlaysOfflineAndNextSwitches() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ABParamManager.setExperimentValue("KEY_DOWNLOAD_NEXT_BUTTON", "new"); // the server's experiment answer
        download("2010", "扇子舞 入门教学");
        download("2006", "水兵舞 基础步");

        Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openMyDownload(mine, "M033");
        MyDownloadListActivity list = Robolectric.buildActivity(MyDownloadListActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        waitShown(() -> list.getWindow().getDecorView(), "水兵舞 基础步");
        View row = withText(list.getWindow().getDecorView(), "水兵舞 基础步");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        // the send button hands the file to the send page
        row.findViewById(R.id.tvsend_file).performClick();
        Intent send = shadowOf(list).getNextStartedActivity();
        assertEquals(SendfileActivity.class.getName(), send.getComponent().getClassName());
        String path = send.getStringExtra("path");
        assertEquals(AppComponents.getDownloader().getDownloader().getTask("2006").getLocalPath(), path);
        assertTrue(path.endsWith("/水兵舞 基础步.mp4"));
        Robolectric.buildActivity(SendfileActivity.class, send).setup();

        row.findViewById(R.id.layout_video).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(IJKLocalVideoPlayerActivity.class.getName(), play.getComponent().getClassName());

        ShadowChoreographer.setPaused(true); // the player's frame callback reposts itself
        IJKLocalVideoPlayerActivity player = Robolectric.buildActivity(IJKLocalVideoPlayerActivity.class, play).setup().get();
        TextView title = player.findViewById(R.id.player_overlay_title);
        assertEquals("水兵舞 基础步", title.getText().toString());
        View next = player.findViewById(R.id.ll_local_next);
        View previous = player.findViewById(R.id.ll_local_previous);
        assertTrue(until(() -> next.getVisibility() == View.VISIBLE && previous.getVisibility() != View.VISIBLE));
        next.performClick();
        assertTrue(until(() -> "扇子舞 入门教学".equals(title.getText().toString())));
        assertEquals(View.VISIBLE, previous.getVisibility());
        assertEquals(View.GONE, next.getVisibility());
    }

    /** In the path dialog the second storage (an SD card) is chosen and kept for later downloads. */
    @Test
    public void downloadFolderIsChosen() throws Exception {
        android.os.storage.StorageManager sm = RuntimeEnvironment.getApplication().getSystemService(android.os.storage.StorageManager.class);
        File phone = new File(RuntimeEnvironment.getApplication().getFilesDir(), "phone");
        File card = new File(RuntimeEnvironment.getApplication().getFilesDir(), "card");
        shadowOf(sm).addStorageVolume(new org.robolectric.shadows.StorageVolumeBuilder("phone", phone, "phone",
                android.os.Process.myUserHandle(), "mounted").setIsPrimary(true).build());
        shadowOf(sm).addStorageVolume(new org.robolectric.shadows.StorageVolumeBuilder("card", card, "card",
                android.os.Process.myUserHandle(), "mounted").setIsRemovable(true).build());
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openPathDialog(settings);
        com.bokecc.dance.activity.PathDialogActivity dialog = Robolectric.buildActivity(com.bokecc.dance.activity.PathDialogActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        dialog.findViewById(R.id.layoutAudio).performClick();
        dialog.findViewById(R.id.tvok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(card.getPath(), com.bokecc.basic.utils.AppPrefs.getDownloadPath());
        assertEquals("1", com.bokecc.basic.utils.AppPrefs.getDownloadPathFlag());
    }

    private static void download(String vid, String title) throws Exception {
        PlayUrl url = new PlayUrl();
        url.download = StubServer.baseUrl() + "files/video/" + vid + "_sd.mp4";
        TDVideoModel video = new TDVideoModel();
        video.setVid(vid);
        video.setUid("1001");
        video.setTitle(title);
        video.setVideo_type(1);
        AppComponents.getDownloader().downloadVideo(video, url);
        assertTrue(until(() -> {
            DownloadTask t = AppComponents.getDownloader().getDownloader().getTask(vid);
            return t != null && t.isComplete();
        }));
        Thread.sleep(20); // the list sorts by the tasks' update times
    }
}
