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
        // send the file: the device has WeChat's share screen
        android.content.ComponentName wx = new android.content.ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(list.getPackageManager());
        pm.addActivityIfNotPresent(wx);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        pm.addIntentFilterForActivity(wx, filter);
        android.content.pm.ResolveInfo share = new android.content.pm.ResolveInfo();
        share.activityInfo = new android.content.pm.ActivityInfo();
        share.activityInfo.packageName = wx.getPackageName();
        share.activityInfo.name = wx.getClassName();
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/*"), share);
        row.findViewById(R.id.tvsend_file).performClick();
        Intent send = shadowOf(list).getNextStartedActivity();
        assertEquals(SendfileActivity.class.getName(), send.getComponent().getClassName());
        SendfileActivity sendfile = Robolectric.buildActivity(SendfileActivity.class, send).setup().get();
        sendfile.findViewById(R.id.layout_wx_friend).performClick();
        Intent chooser = shadowOf(sendfile).getNextStartedActivity();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        if (chooser == null) {
            Intent probe = new Intent(Intent.ACTION_SEND).setType("video/*");
            throw new AssertionError("nothing sent; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                    + " query " + list.getPackageManager().queryIntentActivities(probe, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY)
                    + " resolve " + new Intent(probe).setComponent(wx).resolveActivity(list.getPackageManager()));
        }
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(wx, sent.getComponent());
        assertEquals("video/*", sent.getType());

        row.findViewById(R.id.layout_video).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        if (play == null) {
            throw new AssertionError("no player; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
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
