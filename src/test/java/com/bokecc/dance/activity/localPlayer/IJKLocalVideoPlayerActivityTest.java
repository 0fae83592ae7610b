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

import static com.bokecc.dance.activity.SearchActivity2Test.texts;
import static com.bokecc.dance.activity.SearchActivity2Test.waitFor;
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
        View row = find(list.getWindow().getDecorView(), "水兵舞 基础步");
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
        waitFor(() -> next.getVisibility() == View.VISIBLE && previous.getVisibility() != View.VISIBLE);
        next.performClick();
        waitFor(() -> "扇子舞 入门教学".equals(title.getText().toString()));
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
        waitFor(() -> {
            DownloadTask t = AppComponents.getDownloader().getDownloader().getTask(vid);
            return t != null && t.isComplete();
        });
        Thread.sleep(20); // the list sorts by the tasks' update times
    }

    /** Waits until the view's shown texts contain the text; a timeout fails with what is shown. */
    public static void waitShown(java.util.function.Supplier<View> root, String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // frames too
            if (texts(root.get()).contains(text)) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("\"" + text + "\" not shown in:\n" + texts(root.get())
                + "toasts: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Presses the nearest view around the shown text that takes clicks (for a list row: the row's own click). */
    public static void clickRow(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View
                && !(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.hasOnClickListeners()) {
            v.performClick();
            return;
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
