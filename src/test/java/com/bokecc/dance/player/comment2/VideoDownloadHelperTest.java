package com.bokecc.dance.player.comment2;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.models.TDVideoModel;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoDownloadHelperTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** The player's download button: the picker, the server's permission answer, then the video fetched from the server into a stored task. */
    @Test
    public void downloadFromThePlayerFetchesTheVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(new File(FileUtils2.getCcDownloadDir()).getPath(), 1 << 20, 1 << 20, 1 << 20);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VideoDownloadHelper helper = new VideoDownloadHelper(activity);
        PlayUrl url = new PlayUrl(); // as the play answer gives it
        url.download = StubServer.baseUrl() + "files/video/2007_sd.mp4";
        url.define = "1";
        helper.setPlayUrl(url);
        TDVideoModel video = new TDVideoModel();
        video.setVid("2007");
        video.setUid("1001");
        video.setTitle("一起跳小苹果");
        video.setMp3url("/files/mp3/3002.mp3");
        video.setVideo_type(1);

        helper.downloadVideo(video, null);
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("downVideoDialog");
        picker.getView().findViewById(R.id.tvok).performClick(); // video and music, both checked

        DownloadTask task = null;
        for (int i = 0; i < 100 && (task == null || !task.isComplete()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            task = AppComponents.getDownloader().getDownloader().getTask("2007");
        }
        assertTrue(task != null && task.isComplete());
        File file = new File(task.getLocalPath());
        assertTrue(file.length() > 0);
        assertEquals(task.getTotalBytes(), file.length());
    }
}
