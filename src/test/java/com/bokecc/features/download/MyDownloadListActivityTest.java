package com.bokecc.features.download;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.bokecc.basic.utils.IntentUtils;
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

import static com.bokecc.dance.Screens.texts;
import static com.bokecc.dance.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyDownloadListActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** A finished video download shows in the list that IntentUtils.openMyDownload picks. */
    @Test
    public void finishedDownloadIsListed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PlayUrl url = new PlayUrl();
        url.download = StubServer.baseUrl() + "files/video/2010_sd.mp4";
        TDVideoModel video = new TDVideoModel();
        video.setVid("2010");
        video.setUid("1001");
        video.setTitle("扇子舞 入门教学");
        video.setVideo_type(1);
        AppComponents.getDownloader().downloadVideo(video, url);
        assertTrue(until(() -> {
            DownloadTask t = AppComponents.getDownloader().getDownloader().getTask("2010");
            return t != null && t.isComplete();
        }));

        Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openMyDownload(mine, "M033");
        Intent started = shadowOf(mine).getNextStartedActivity();
        assertEquals(MyDownloadListActivity.class.getName(), started.getComponent().getClassName());
        MyDownloadListActivity list = Robolectric.buildActivity(MyDownloadListActivity.class, started).setup().get();
        assertTrue(until(() -> texts(list.findViewById(R.id.viewPager)).contains("扇子舞 入门教学")));
    }
}
